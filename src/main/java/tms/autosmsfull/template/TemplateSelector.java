/*
 * Shows every stored template as a radio button. When the select button is pressed, it returns the
 * checked template's content to the caller in a template_content extra with RESULT_OK. Radio
 * button ids are list indexes, so templateModels and the buttons must always be rebuilt together.
 */
package tms.autosmsfull.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import tms.autosmsfull.R;
import tms.autosmsfull.utilities.DBAdapter;

public class TemplateSelector extends Activity implements View.OnClickListener {
	private static final int				ID_NOT_FOUND	= -1;
	private static List<TemplateModel>		templateModels;
	RadioGroup								radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.templates_selection);

		updateTemplateList();
		makeRadioButtons();

		TextView btnTemplateSelect = (TextView) findViewById(R.id.btnTemplateSelect);
		btnTemplateSelect.setShadowLayer(2, 1, 1, Color.BLACK);
		btnTemplateSelect.setOnClickListener(this);

		// Change title
		setTitle(getResources().getString(R.string.strTemplateList));
	}

	private void makeRadioButtons() {
		RadioButton rb;
		radioGroup = (RadioGroup) findViewById(R.id.radioTemplates);
		for (int i = 0; i < templateModels.size(); i++) {
			rb = new RadioButton(this);
			String content = templateModels.get(i).getContent();
			// The id is the index into templateModels, which lets onClick look up the content
			// directly; for example, the third button gets id 2.
			rb.setId(i);
			rb.setText(content);
			radioGroup.addView(rb);
		}
	}

	private void updateTemplateList() {
		// Retrieve templates from DB
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		templateModels = dbAdapter.getAllTemplates();
		dbAdapter.close();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnTemplateSelect) {
			Intent intent = getIntent();
			// getCheckedRadioButtonId returns -1 when no button is checked; the activity then
			// finishes without calling setResult, so the caller gets the default cancelled result.
			int iD = radioGroup.getCheckedRadioButtonId();

			// If a template is checked, return its content
			if (iD != ID_NOT_FOUND) {
				intent.putExtra("template_content", templateModels.get(iD).getContent());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// Nothing checked, finish activity
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return with request code 107 rebuilds the group. Old buttons are
		// removed first so that ids 0 to n-1 are not added twice.
		if (requestCode == 107 && resultCode == RESULT_OK) {
			if (radioGroup.getChildCount() > 0) {
				// Clear all child
				radioGroup.removeAllViews();
			}
			updateTemplateList();
			makeRadioButtons();
		}
	}
}
