/*
 * Base for an editor tab. Subclasses load a file into the tab, update and save it, and disable or
 * enable buttons during execution, while this class keeps the directory, file name, tab name and
 * dirty flag.
 */
package iaf;

public abstract class AbstractEditorTabController {

	String dirPath;
	String fileName;
	String tabName;
	/**
	 * Fields have package access and their setters are protected, so only this package and
	 * subclasses change them. dirty is read through isDirty.
	 */
	boolean dirty;

	public abstract boolean showTabData(String aDirPath, String aFileName,
			String aTabName);

	public abstract boolean updateTabData();

	public abstract boolean saveTab(boolean alertOnFail);

	public abstract void disableBtnsOnExecution();

	public abstract void enableBtnsOnExecution();

	public String getDirPath() {
		return dirPath;
	}

	protected void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	public String getFileName() {
		return fileName;
	}

	protected void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTabName() {
		return tabName;
	}

	protected void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public boolean isDirty() {
		return dirty;
	}

	protected void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	protected void setToolBarIcons() {
		
	}
}
