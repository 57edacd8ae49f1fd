/*
 * Shows the expiry dialog where the user enters a license code, then sends the code with the
 * device identifier to the license server on a background thread. doActivate sets imei and
 * licenseCode before starting the worker, which posts the server's Result to handler. The handler
 * treats code 1 as success and codes 0 and 2 as failures, shows a toast when there is no result,
 * and always closes the progress dialog.
 */
package tms.autosmsfull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tms.license_server.Constant;
import com.tms.license_server.LicenseService;
import com.tms.license_server.NetworkConnectionUtility;
import com.tms.license_server.Result;
import com.tms.license_server.TimerLicenseUtil;

public class LicenseActivationService 
{
	Context mContext;
	Dialog dialog;
	ProgressDialog prgDialog;
	Button btnBuy, btnActivate;
	EditText editTxt;
	
	String imei;
	String licenseCode;
	
	/**
	 * Used only to store the activated status once the server accepts the code.
	 */
	TimerLicenseUtil timer;
	
	public LicenseActivationService(Context context)
	{
		mContext = context;		
		timer = new TimerLicenseUtil(mContext);
	}
	
	public void showExpiredPopup()
	{
		// A new dialog is built only when none is showing, so repeated calls never stack popups.
		if (dialog == null || (dialog != null && !dialog.isShowing()))
		{
			dialog = new Dialog(mContext);
			
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.expire_notice);
			editTxt = (EditText) dialog.findViewById(R.id.editLicenseCode);
			btnActivate = (Button) dialog.findViewById(R.id.btnActivate);
			btnBuy = (Button) dialog.findViewById(R.id.btnBuy);
			
			btnActivate.setOnClickListener(activateCode);
			// The buy button only closes the popup.
			btnBuy.setOnClickListener(cancelClick);
			editTxt.requestFocus();
			
			dialog.show();
		}
		
	}
	
	public void dismissExpiredDialog()
	{
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	private View.OnClickListener activateCode = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			if (!editTxt.getText().toString().equals(""))
			{
				doActivate();			
			}
			else
			{
				showMessage(mContext.getString(R.string.strKeyCodeNull));
			}
		}
	};
	
	private View.OnClickListener cancelClick = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			dialog.dismiss();			
		}
	};
	
	private void showDialog()
	{
		prgDialog = new ProgressDialog(mContext);
		prgDialog.setMessage(mContext.getString(R.string.strActivateDialog));
		prgDialog.setIndeterminate(false);
		prgDialog.show();
	}
	
	private void dismissDialog()
	{
		if (prgDialog != null && prgDialog.isShowing())
			prgDialog.dismiss();
	}
	
	private void doActivate()
	{
		// Check internet connection
		if (NetworkConnectionUtility.checkInternetConnection(mContext))
		{
			TelephonyManager telManager =
					(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telManager.getDeviceId();		
			licenseCode = editTxt.getText().toString();
			showDialog();
			
			new Thread(new Runnable() 
			{			
				@Override
				public void run() {
					LicenseService liServer = new LicenseService();
					Result res = liServer.doActivation(imei, licenseCode);
					// The result travels through the handler because the dialogs must be changed
					// on the thread that created it.
					handler.sendMessage(handler.obtainMessage(0, res));	
				}
			}).start();			
		}
	}
	
	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs this
	 * object.
	 */
	private Handler handler = new Handler()
	{		
		public void handleMessage(android.os.Message msg) 
		{
			Result res = (Result) msg.obj;
			if (res != null)
			{
				switch (res.getCode())
				{
					case 1:
						AutoSMS.isActivated = true;
						// Records the activated status so it is kept after the app restarts.
						timer.saveDate(String.valueOf(Constant.ACTIVATED_STATUS));
						
						if (AutoSMS.intentTimer != null)
						{
							// Start the timer service
							mContext.startService(AutoSMS.intentTimer);
						}
						About.refresh();
						
						if (dialog != null)
						{
							dialog.dismiss();
							// Cleared so the next showExpiredPopup builds a fresh dialog.
							dialog = null;
						}
						
						break;
					case 0:
						showMessage(mContext.getString(R.string.strFailedActivation_KeyInvalid));						
						break;
					case 2:						
						showMessage(mContext.getString(R.string.strFailedActivation_KeyExisted));
						break;
				}
			}
			else
			{
				Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.strMessage), Toast.LENGTH_SHORT).show();
			}
			// Runs for every result, including codes the switch does not list.
			dismissDialog();
		};
	};
	
	private void showMessage(String mess)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mess);
		// The OK button has no action; pressing it just closes the alert.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			}		
				
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
