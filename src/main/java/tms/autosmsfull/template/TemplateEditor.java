/*
 * Edits one message template. If the launching intent carries extras, onCreate loads the template
 * named by template_id into the text box, and saving overwrites that row; otherwise saving inserts
 * a new row. initButtons must run before loading, because the loaded content is written into the
 * EditText it finds. Each save path opens its own DBAdapter, writes and closes it. The activity
 * finishes only when that path reports success, so a rejected entry leaves the editor open with a
 * toast.
 */
package tms.autosmsfull.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import tms.autosmsfull.R;
import tms.autosmsfull.utilities.DBAdapter;

public class TemplateEditor extends Activity implements View.OnClickListener {
	EditText					editTemplate;
	TextView					btTemplateSave;
	private TemplateModel		templateModel;
	List<TemplateModel>			templateModels;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template);

		initButtons();

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			// The caller stores the id as a long; it is narrowed to int for getTemplateByID.
			int id = (int) bundle.getLong("template_id");

			DBAdapter dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			templateModel = dbAdapter.getTemplateByID(id);
			editTemplate.setText(templateModel.getContent());
			dbAdapter.close();
		}

		// trigger keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open as the editor appears; it is hidden again only after a
		// successful save.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		// Change title
		setTitle(getResources().getString(R.string.strTemplateEditorTitle));
	}

	private void initButtons() {
		btTemplateSave = (TextView) findViewById(R.id.btnTemplateSave);
		btTemplateSave.setShadowLayer(2, 1, 1, Color.BLACK);
		editTemplate = (EditText) findViewById(R.id.txtTemplateMsgContent);

		btTemplateSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTemplateSave:
			if (editTemplate.length() > 0) {
				boolean validEntry;
				// templateModel is set only when an id was passed in, so its presence chooses
				// update over insert.
				if (templateModel != null) {
					// Edit existing entry
					validEntry = updateTemplateEntry();
				} else {
					// Save new entry
					validEntry = createTemplateEntry();
				}
				if (validEntry) {
					// Hide keyboard and finish activity
					InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inm.hideSoftInputFromWindow(editTemplate.getWindowToken(), 0);
					finish();
				}

			} else {
				MessageBox(getResources().getString(R.string.strContentEmpty));
			}
		default:
			break;
		}
	}

	private void updateTemplateList() {
		// Retrieve templates from DB
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		templateModels = dbAdapter.getAllTemplates();
		dbAdapter.close();
	}

	/**
	 * Reloads every template from the database and compares content with equals, which is exact
	 * and case-sensitive: "Hi" and "hi" do not match. Only creation calls this check.
	 */
	private boolean checkTemplateAvaible(String content) {
		updateTemplateList();
		for (int i = 0; i < templateModels.size(); i++) {
			String tmp = templateModels.get(i).getContent();
			if (content.equals(tmp)) {
				return true;
			}
		}
		return false;
	}

	private boolean createTemplateEntry() {
		int id = -1;
		EditText contentTxt = (EditText) findViewById(R.id.txtTemplateMsgContent);
		String content = contentTxt.getText().toString();

		// If content is not filled, display an error message
		if (content == "") {
			MessageBox(getString(R.string.strContentEmpty));
			return false;
		}

		if (checkTemplateAvaible(content)) {
			MessageBox(getString(R.string.strExistTemplate));
			return false;
		} else {
			// Setting template model
			templateModel = new TemplateModel(id, content);

			// Setting flag
			templateModel.setEditFlag("1");

			// Add new template to database
			DBAdapter dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			dbAdapter.addNewTemplate(templateModel);
			dbAdapter.close();

			return true;
		}

	}

	/**
	 * Reuses the loaded model so its id is kept, replaces only its content and edit flag, and
	 * writes it back. Unlike creation, it does not check for duplicate content.
	 */
	private boolean updateTemplateEntry() {
		// Get characters from textbox
		EditText contentTxt = (EditText) findViewById(R.id.txtTemplateMsgContent);
		String content = contentTxt.getText().toString();

		// If content is not filled, display an error message
		if (content == "") {
			MessageBox(getString(R.string.strContentEmpty));
			return false;
		} else {
			// Setting new data
			templateModel.setContent(content);

			// Setting flag
			templateModel.setEditFlag("1");

			// Update entry in database
			DBAdapter dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			dbAdapter.updateTemplate(templateModel);
			dbAdapter.close();

			return true;
		}
	}

	/**
	 * Shows a short toast; every validation failure in this editor reports through it.
	 */
	private void MessageBox(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
