package iaf;
import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import iaf.eventHandler.BaseEventHandler;
import iaf.eventHandler.ContextMenuHandlerTabPane;
import iaf.eventHandler.Services_ContextMenuHandler;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Accordion;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class iAF_Controller extends BaseEventHandler 
{
	private static Logger logger = LogManager.getLogger(iAF_Controller.class);
	CheckBoxTreeItem<String> rootParent = null;

	@FXML private Accordion accordion;
	@FXML private ComboBox<String> defaultBrowserDetailsComboBox;
	@FXML private TreeView<String> CommandLineTreeView;
	@FXML private TitledPane soapPane;
	@FXML private TreeView<String> soapTreeView;
	@FXML private TitledPane restPane;
	@FXML private TitledPane commandLinePane;
	@FXML private TreeView<String> restTreeView;
	
	@FXML private TabPane tabPane;
	
	public List<String> list = null;
	ObservableList<TreeItem<String>> selectedItems = null ;
	public List<AbstractEditorTabController> tcEditorTabs = new ArrayList<AbstractEditorTabController>();
	public Set<String> listOfDefaultBrowserDetailsCombobox = new LinkedHashSet<String>();
	public List<AbstractEditorTabController> markedTabs = new ArrayList<AbstractEditorTabController>();
	@FXML private TabPane ConsoleTabPane;
	@FXML private WebView browser;
	/**
	 * While this is true, right-click menus and deletes show an information dialog instead of
	 * acting.
	 */
	static boolean executionUnderWay = false;
	
	private void setBrowserDetailsComBoxDropDown()
	{
		listOfDefaultBrowserDetailsCombobox.add("None");
		listOfDefaultBrowserDetailsCombobox.add("Chrome");
		listOfDefaultBrowserDetailsCombobox.add("InternetExplorer");
		listOfDefaultBrowserDetailsCombobox.add("FireFox");
		listOfDefaultBrowserDetailsCombobox.add("Edge");
		listOfDefaultBrowserDetailsCombobox.add("MultiBrowser");
		listOfDefaultBrowserDetailsCombobox.add("MobileEmulator");
		listOfDefaultBrowserDetailsCombobox.add("BrowserStackMultiBrowser");
		listOfDefaultBrowserDetailsCombobox.add("ExperiTestMultiBrowser");
		defaultBrowserDetailsComboBox.getItems().clear();
		defaultBrowserDetailsComboBox.getItems().addAll(listOfDefaultBrowserDetailsCombobox);
	}
	
	private void tabPanesHandle()
	{
		try
		{
			// Panes are removed first so repeated calls do not add duplicates, and the re-adds
			// below keep the order REST, SOAP, command line.
			accordion.getPanes().remove(restPane);
			accordion.getPanes().remove(soapPane);
			accordion.getPanes().remove(commandLinePane);
			Map<String, String> actionsLibrary= UserProperties.actionsLibraryClasses;

			// The REST pane is shown only when the actions library has a non-blank "rest_" entry.
			// The "soap_" entry works the same way for SOAP.
			String value = actionsLibrary.get("rest_");
			restPane.setVisible(false);
			if( value != null &&  !value.trim().isEmpty())
			{
				String restFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + "REST";
				File f = new File(restFolderPath);
				// mkdir creates only the last path level, so the REST folder must exist before its
				// subfolders are created below.
				if( !f.exists() || !f.isDirectory() )
					f.mkdir();
				String restRequestFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + 
										IAFProperties.FILE_SEPARATOR + "REST" + IAFProperties.FILE_SEPARATOR + "RequestFiles";
				String restResponseFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + 
					IAFProperties.FILE_SEPARATOR + "REST" + IAFProperties.FILE_SEPARATOR + "ResponseFiles";
				String restPayloadFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME +
											IAFProperties.FILE_SEPARATOR + "REST" + IAFProperties.FILE_SEPARATOR + "Payload";
				File restRequestFile = new File(restRequestFolderPath);
				if(!restRequestFile.exists() || ! restRequestFile.isDirectory())
					restRequestFile.mkdir();
				File restResponseFile = new File (restResponseFolderPath);
				if(!restResponseFile.exists() || ! restResponseFile.isDirectory())
					restResponseFile.mkdir();
				File restPayloadFile = new File (restPayloadFolderPath);
				if(!restPayloadFile.exists() || ! restPayloadFile.isDirectory())
					restPayloadFile.mkdir();		
						
				setServicesTreeView(f, restTreeView,  new CheckBoxTreeItem<String>("REST"));
				accordion.getPanes().add(restPane);
				restPane.setVisible(true);
			}
			value = actionsLibrary.get("soap_");
			soapPane.setVisible(false);
			if( value != null &&  !value.trim().isEmpty())
			{
				String soapFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + "Web Service Testing";
				File f = new File(soapFolderPath);
				if( !f.exists() || !f.isDirectory() )
					f.mkdir();
				setServicesTreeView(f, soapTreeView,  new CheckBoxTreeItem<String>("Web Service Testing"));
				accordion.getPanes().add(soapPane);
				soapPane.setVisible(true);
			}
			
			String commandLinePath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR  + "CommandlineFiles";			
			File f = new File(commandLinePath);
			if( !f.exists() || !f.isDirectory() )
				f.mkdir();
			
			setServicesTreeView(f, CommandLineTreeView, new CheckBoxTreeItem<String>("CommandlineFiles"));
			accordion.getPanes().add(commandLinePane);
			commandLinePane.setVisible(true);		
		}
		catch(Exception e)
		{
			logger.debug(e.getMessage());
		}
	}
	
	private void setServicesTreeView(File dir, TreeView<String> treeview,CheckBoxTreeItem<String> root) 
	{
		prepareTreeView(dir, null, treeview);
		treeview.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		treeview.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent mouseEvent)
			{
				int count=mouseEvent.getClickCount();
				// Selection handling runs on every click, before the double-click and right-click
				// branches.
				handleSelection(treeview,mouseEvent);
				if(mouseEvent.getButton()== MouseButton.PRIMARY && count>1)
				{
			//Selected files double clicking...
					CheckBoxTreeItem<String> selectedItem = (CheckBoxTreeItem<String>) treeview.getSelectionModel().getSelectedItem();
					try
					{
				//Get selected fileName
						if(selectedItem == null)
						{
							return;
						}
						String selectedVal = selectedItem.getValue();
						TreeItem<String> parent = selectedItem.getParent();
						String wbParentDir = "";
						// Collects folder names from the item up to the root. For an item under
						// "A" then "B", wbParentDir becomes separator + "A" + separator + "B".
						while(parent != treeview.getRoot())
						{
							wbParentDir = IAFProperties.FILE_SEPARATOR + parent.getValue() +  wbParentDir ;
							parent = parent.getParent();
						}
						String parentFolderPath = dir.toString() + wbParentDir;
						String selectedPath = parentFolderPath + IAFProperties.FILE_SEPARATOR + selectedVal;
						File sel = new File(selectedPath);
						// Double-clicking a folder opens nothing.
						if(sel.isDirectory())
						{
							return;
						}						
						// Tab key is the pane folder name plus the relative path, for example
						// "REST/A/b.json". It serves as the tab id and as the duplicate check in
						// list.
						String tabVal = dir.getName() + wbParentDir +IAFProperties.FILE_SEPARATOR +selectedVal;
				//Open a new tab only if the file is not already open
						if(!list.contains(tabVal))
						{
							list.add(tabVal);
							FXMLLoader loader = new FXMLLoader();
							Tab configEditor;
							loader.setLocation(iAF_Controller.class.getResource("TextEditorTab.fxml"));	
							configEditor = loader.load();
							configEditor.setId(tabVal);
							configEditor.setText(selectedVal);
							TextEditorTabController configController = loader.getController();
							configController.showTabData(parentFolderPath, selectedVal, null);
							tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);
							tabPane.getTabs().add(configEditor);
							tcEditorTabs.add(configController);
							tabPane.getSelectionModel().select(configEditor);
							// Tab index is list index plus one, so this assumes one leading tab
							// that is not in list and that editor tabs stay in the same order as
							// list.
							tabPane.getSelectionModel().select(list.indexOf(tabVal) + 1);
							ContextMenuHandlerTabPane contextMenu = new ContextMenuHandlerTabPane(browser , ConsoleTabPane , tabPane , tcEditorTabs , markedTabs,list, configController, tabVal,configEditor);
				    		configEditor.setContextMenu(contextMenu.getContextMenu());
				    		tabPane.getSelectionModel().getSelectedIndex();
				    		
				    		configEditor.setOnCloseRequest(new EventHandler<Event>() 
							{
								@Override
								public void handle(Event event) 
								{
									
									// A dirty tab prompts first. Yes saves, and a failed save
									// keeps the tab open. Cancel keeps it open, and No closes
									// without saving.
									if (configController.isDirty()) 
									{
										ActionType response = new ConfirmationDialog("Save").
										showAlertAndWait("Do you want to save changes...", "Yes", "No", "Cancel","/iaf/resources/confirmation.png");
										
										if (response == ActionType.YES)
										{
											try 
											{
											configController.saveTab(true);
											} 
											catch (RuntimeException e) 
											{
												e.printStackTrace();
												event.consume();
												return;
											}
											
										} 
										else if (response == ActionType.CANCEL)
										{
											event.consume();
											return;
										}
									}
									list.remove(tabVal);
									tcEditorTabs.remove(configController);	
									tabPane.getTabs().remove(configEditor);
									// After a close, list.size() under the same offset is the
									// index of the last editor tab.
									tabPane.getSelectionModel().select(list.size());
								}	
		
							});
							
							
						}
						else
						{
							logger.debug("File already opened");
							tabPane.getSelectionModel().select(list.indexOf(tabVal) + 1);
						}
					}
					catch(Exception e)
					{
						logger.error("Error occured while building Configuration Tab " + e.getMessage());
					}
				}
				 // The context menu is rebuilt on every right-click so it reflects the current
				 // selection.
				 if (mouseEvent.getButton() == MouseButton.SECONDARY) 
				{
					 if(!executionUnderWay)
					 {
						TreeItem<String> rootParent = treeview.getRoot( );						
						String dirPath = dir.toString();
						String selectedItemVal = null;
						String eventType = null;						
						selectedItems = treeview.getSelectionModel().getSelectedItems();
						if(selectedItems != null && !selectedItems.isEmpty())
						{
							// One selected item gives DELETE with its folder path. Several give
							// DELETE-MULTIPLE, and none gives NONE. In both of those cases
							// selectedItemVal stays null and dirPath stays the pane root.
							if( selectedItems.size() <= 1)
							{
								eventType = "DELETE";
								rootParent = selectedItems.get(0);
								selectedItemVal = rootParent.getValue();
								TreeItem<String> parent = rootParent.getParent();
								String wbParentDir = "";
								while(parent != treeview.getRoot())
								{
									wbParentDir = IAFProperties.FILE_SEPARATOR + parent.getValue() +  wbParentDir ;
									parent = parent.getParent();
								}
								dirPath += wbParentDir;
							}
							else
							{
								eventType = "DELETE-MULTIPLE";
							}
						}
						else
						{
							eventType = "NONE";
						}
						String selectedPath = dirPath + IAFProperties.FILE_SEPARATOR + selectedItemVal; 
						File sel = new File(selectedPath);
						// A selected folder becomes the target directory itself
						if(sel.isDirectory())
						{
							dirPath = selectedPath ;
							selectedItemVal = null;
						}
						Services_ContextMenuHandler contextMenu = new Services_ContextMenuHandler(dirPath, selectedItemVal, eventType,(CheckBoxTreeItem<String>) rootParent,tabPane,selectedItems.size());
						treeview.setContextMenu(contextMenu.getContextMenu());
				     }
					 else
					 {
						new InformationDialog().showAlertAndWait("Execution under progress...", "/iaf/resources/information1.png");
					 }
				}
			}
		});
	}
	/**
	 * Recursively deletes files and folders under filePath and removes their matching items below
	 * rootParent.
	 */
	public void deleteAllWSRequestFiles(String filePath , CheckBoxTreeItem<String> rootParent)
	{
		if(!executionUnderWay)
		{
			File dir = new File(filePath);
			for (File file : dir.listFiles())
			{
				try
				{
					if(file.isDirectory())
					{
						for(TreeItem<String> item : rootParent.getChildren())
						{
							if(item.getValue().equals(file.getName()))
							{
								// rootParent moves down to the tree item named like this folder,
								// and three lines below it moves back to the parent once the
								// folder's item is removed.
								rootParent = (CheckBoxTreeItem<String>) item;
								break;
							}
						}
						deleteAllWSRequestFiles(file.getPath() ,  rootParent );
						// The folder is deleted only after its contents, since File.delete does
						// not remove a non-empty directory.
						file.delete();
						TreeItem<String> parent = rootParent.getParent();
						parent.getChildren().remove(rootParent);
						rootParent = (CheckBoxTreeItem<String>) parent;						
					}
					else
					{
						// The editor tab is closed before the file is deleted, so no open tab
						// refers to a missing file.
						closeTab(null , file.getName() , filePath );
						file.delete();
						for(TreeItem<String> item : rootParent.getChildren())
						{
							if(item.getValue().toString().equalsIgnoreCase(file.getName()))
							{	
								rootParent.getChildren().remove(item);
								break;
							}
						}
						
					}
				}
				catch (Exception e) 
				{}
			}
		}
		else
		{
			new InformationDialog().showAlertAndWait("Execution under progress...", "/iaf/resources/information1.png");
		}		
	}
	
	public void deleteWbWsFRequestFiles(String filePath ,String rootFolder)
	{
		
			// This uses the selection captured by the last right-click. The first file still in
			// use stops the loop, so later items are kept and initialSetup is skipped.
			for(TreeItem<String> fileItem :  selectedItems)
			{
				String filePathToFolder = filePath;
				filePathToFolder = filePathToFolder + "\\" + fileItem.getValue(); 
				File destDir = new File(filePathToFolder);
				if (destDir.exists()) 
				{
					if (FileHandler.isFileOpen(destDir)) 
					{
						new InformationDialog("Warn").showAlertAndWait("File is in use by other programs , Please close the file and try again","/iaf/resources/information1.png");
						return;
					}
					destDir.delete();
				}
			}
			initialSetup();
	}
	
	/**
	 * Three modes. A non-null fileName deletes one file. A filePath whose parent equals
	 * WORKING_DIRECTORY deletes every selected item in the pane chosen by the folder-name suffix.
	 * Any other path is emptied recursively and then removed if nothing is left.
	 */
	public void deleteWSRequestFiles(String filePath , String fileName, CheckBoxTreeItem<String> rootParent)
	{
		if (!executionUnderWay)
		{
			if(fileName != null)
			{
				File file =new File(filePath +  IAFProperties.FILE_SEPARATOR + fileName);
				if (FileHandler.isFileOpen(file)) 
				{
					new InformationDialog().showAlertAndWait("File is using by other programs , Please close the file and try again","/iaf/resources/information1.png");
					return;
				}
				closeTab(null, fileName, filePath);
				
				file.delete();
				TreeItem<String> parent = rootParent.getParent();
				parent.getChildren().remove(rootParent);
				return;
			}
			if(new File(filePath).getParent().equalsIgnoreCase(IAFProperties.WORKING_DIRECTORY))
			{
				ObservableList<TreeItem<String>> items =  null;

				if(filePath.endsWith("REST"))
					items = restTreeView.getSelectionModel().getSelectedItems();
				else if(filePath.endsWith(IAFProperties.COMMANDLINEFILES_FOLDER_NAME))
					items = CommandLineTreeView.getSelectionModel().getSelectedItems();
				else
					items = soapTreeView.getSelectionModel().getSelectedItems();				
				for(int index = items.size() -1 ; index >= 0 ; index--)
				{
					TreeItem<String> selectedItem = items.get(index);
					String selectedVal = selectedItem.getValue();
					String wbParentDir = "";
					// The walk starts at the selected item itself, so the built path names the
					// item rather than its parent. For example, "b.json" inside folder "A" gives
					// filePath + "/A/b.json". rootParent must be an ancestor of every selected
					// item.
					while(selectedItem != rootParent)
					{
						wbParentDir = IAFProperties.FILE_SEPARATOR + selectedItem.getValue() +  wbParentDir ;
						selectedItem = selectedItem.getParent();
					}

					String parentFolderPath = filePath + wbParentDir;
					File parentFolder = new File(parentFolderPath);
					
					try {
						if(parentFolder.isDirectory())
						{
							// Only tabs for files directly inside the folder are closed before the
							// whole tree is deleted.
							for (File fileDel : parentFolder.listFiles())
							{
								closeTab(null, fileDel.getName(), fileDel.getParent());
							}
							FileUtils.deleteDirectory(parentFolder);
						}
						else
						{
							closeTab(null, parentFolder.getName(), parentFolder.getParent());
							parentFolder.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Tree items are removed only after every file has been handled, because the first
				// loop still reads the selection and removing a selected item can change it.
				for(int index = items.size() -1 ; index >= 0 ; index--)
				{
					TreeItem<String> selItem = items.get(index);
				
					TreeItem<String> parent = selItem.getParent();
					parent.getChildren().remove(selItem);
				}
				return;
			}
			deleteAllWSRequestFiles(filePath , rootParent);
			File dir = new File(filePath);
			// A null listing is treated the same as an empty folder.
			if(dir.listFiles() == null || dir.listFiles().length == 0)
			{
				dir.delete();
				TreeItem<String> parent = rootParent.getParent();
				parent.getChildren().remove(rootParent);
			}
		}
		else
		{
			new InformationDialog().showAlertAndWait("Execution under progress...", "/iaf/resources/information1.png");
		}
	}
}
