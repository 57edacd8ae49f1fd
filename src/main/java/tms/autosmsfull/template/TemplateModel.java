/*
 * Holds one template's id, text and edit flag; the id is fixed at construction, while the text and
 * the flag can be changed afterwards.
 */
package tms.autosmsfull.template;

/**
 * One SMS template. The edit flag is "0" for the built-in templates and "1" for the user's; a
 * template read back from the database leaves it unset.
 */
public class TemplateModel {
	private int id;
	private String content;
	private String editFlag;

	/**
	 * Leaves editFlag null; code that builds a built-in or user template sets it with setEditFlag.
	 */
	public TemplateModel(int id, String content) {
		this.id = id;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEditFlag() {
		return editFlag;
	}

	public void setEditFlag(String editFlag) {
		this.editFlag = editFlag;
	}
}
