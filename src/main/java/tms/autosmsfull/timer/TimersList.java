/*
 * Shows the timers that getAllUnsentTimer returns and sends the user to TimerEditor to create or
 * edit one. The static timers list is the shared state: updateTimersList reloads it from
 * DBAdapter, and the inner adapter reads counts, items and ids straight from it. Each change,
 * whether a return from the editor or a delete from the context menu, reloads the list, installs a
 * fresh adapter and resizes the ListView to fit its rows.
 */
package tms.autosmsfull.timer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tms.autosmsfull.R;
import tms.autosmsfull.utilities.DBAdapter;
import tms.autosmsfull.utilities.DateUtil;
import tms.autosmsfull.utilities.ListUtil;
import tms.autosmsfull.utilities.RequestCodes;

public class TimersList extends Activity implements android.widget.AdapterView.OnItemClickListener,View.OnClickListener,View.OnKeyListener {

    /**
     * Static fields, so every instance of this activity sees the same list; the adapter keeps no
     * copy of the data.
     */
    private static TimersListAdapter listAdapter;
    private static List<TimerModel> timers;
    private ListView timersList;
       

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {System.gc();
        setContentView(R.layout.timers_list);
        System.gc();      
        
        // Must run before the adapter is set, since getCount reads the timers list.
        updateTimersList();
              
        timersList = (ListView) findViewById(R.id.lvTimers);
                
        listAdapter = new TimersListAdapter(this); 
		timersList.setAdapter(listAdapter);
		timersList.setOnItemClickListener(this);
		registerForContextMenu(timersList);
		// The ListView height is recomputed to fit its rows, and this is repeated after every
		// reload.
		ListUtil.setListViewHeightBasedOnChildren(timersList);

		TextView btnTimerAdd = (TextView) findViewById(R.id.btTimerNew);
		btnTimerAdd.setShadowLayer(2, 1, 1, Color.BLACK);
        btnTimerAdd.setOnClickListener(this);

        setTitle(getResources().getString(R.string.strTimerListTitle));}
        catch(Exception e)
        { e.printStackTrace();}
    };
	

	private void updateTimersList() {
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		timers = dbAdapter.getAllUnsentTimer();		
		dbAdapter.close();
		
	}
    
    public void onClick(View v) {
	    Intent newIntent;
    	switch(v.getId()){
    	case R.id.btTimerNew:			 
			// No extras are attached, so the editor starts a new timer at the current time.
			newIntent = new Intent(this.getApplicationContext(), TimerEditor.class);
			this.startActivityForResult(newIntent, RequestCodes.TIMER_CREATE);
    		break;
    	}    	
	}

	 /**
	  * id is the value from getItemId, the timer's database ID, sent as a long under "timer_id",
	  * which the editor reads.
	  */
	 public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			
	 	  
		Intent newIntent = new Intent(this.getApplicationContext(), TimerEditor.class); 
		newIntent.putExtra("timer_id", id);
		this.startActivityForResult(newIntent, RequestCodes.TIMER_UPDATE);
	}
	 
	/**
	 * Reloads whatever the result code is, so a cancelled edit also refreshes the list.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		updateTimersList();
		listAdapter = new TimersListAdapter(this); 
		timersList.setAdapter(listAdapter);		
		ListUtil.setListViewHeightBasedOnChildren(timersList);
	} 
    
    private class TimersListAdapter extends BaseAdapter 
    {
    	private LayoutInflater mInflater;

    	public TimersListAdapter(Context context) {
    		mInflater = LayoutInflater.from(context);
    	}

    	public int getCount() { 
    		return timers.size();
    	}

    	public Object getItem(int position) {
    		return timers.get(position);
    	}

    	/**
    	 * Returning the database ID lets the click handlers use the row id as the timer key.
    	 */
    	public long getItemId(int position) {  
    		return timers.get(position).getID(); 
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		// Set if no reusable view found
    		if (convertView == null) {  
    			convertView = mInflater.inflate(R.layout.timers_list_item, null); 
    			
    			holder = new ViewHolder();
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvTimerListItemContent);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTimerListItemTime);
				holder.tvContacts = (TextView) convertView.findViewById(R.id.tvTimerListItemContacts);

				convertView.setTag(holder);
    			
    		} 
    		else {
    			// view is reusable
    			holder = (ViewHolder) convertView.getTag();
    		}
    		
    		TimerModel timer = timers.get(position);
    			
			// With a limit of 20, a 25-character message shows its first 20 characters followed by
			// "...".
			int textLength = getResources().getInteger(R.integer.list_view_text_length);			
			holder.tvContent.setText((timer.getContent().length() <= textLength) ? 
					timer.getContent() : 
					(timer.getContent().substring(0, textLength) + "..."));
			holder.tvTime.setText(getApplicationContext().getString(R.string.strTime) + ": " + DateUtil.dateFormat(timer.getDate()) + " " + DateUtil.timeFormat(timer.getTime()));
			holder.tvContacts.setText(getApplicationContext().getString(R.string.strSendTo) + ": " + timer.getContact());
    		
    		return convertView;
    	}
    	
    	class ViewHolder {
    		TextView tvContacts;
    		TextView tvContent;
    		TextView tvTime;
    	}
    }
    	
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		if (v == timersList) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Menu item IDs are the array indexes, so the switch in onContextItemSelected depends
			// on the order of list_context_menu.
			menu.setHeaderTitle(timers.get(info.position).getContent());
			String[] menuItems = getResources().getStringArray(R.array.list_context_menu);			
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

    @Override
	public boolean onContextItemSelected(MenuItem item) {		 
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		
		switch (menuItemIndex) {
		case 0: // EDIT
		{
			// Opens the editor the same way a row tap does.
			long itemId = timers.get(info.position).getID();
			Intent newIntent = new Intent(this.getApplicationContext(), TimerEditor.class);
			newIntent.putExtra("timer_id", itemId);
			this.startActivityForResult(newIntent, RequestCodes.TIMER_UPDATE);
			break;
		}
		case 1: // DELETE
		{			
			// Deletes by ID, then repeats the reload, fresh adapter and resize sequence used after
			// the editor returns.
			DBAdapter adapter = new DBAdapter(this);			
			int sID = timers.get(info.position).getID();			 
			adapter.open();
			adapter.deleteTimerByID(sID);
			adapter.close();	
			updateTimersList();
			listAdapter = new TimersListAdapter(this); 
			timersList.setAdapter(listAdapter);			 
			ListUtil.setListViewHeightBasedOnChildren(timersList);
			break;
		}
		default: break;
		}
		return true;		 
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) { 
		return false;
	}
	 
}
