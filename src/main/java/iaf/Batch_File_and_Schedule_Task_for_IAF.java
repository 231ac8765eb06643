/*
 * Shows a modal dialog that collects a batch file name, default browser, environment, headless
 * choice, optional test tags, a CICD pass percentage and an optional schedule date and time, then
 * returns the chosen file name. Combo box listeners write each selection into static fields of
 * UserProperties as soon as it changes. The Ok handler validates the text fields, stores the CICD
 * value and tags there too, and, when scheduling is ticked, checks that the date and time lie in
 * the future before asking the controller to create the scheduled batch. Every showAlertAndWait
 * overload ends in showAlert, which blocks until the window closes. The result is then read back
 * from the shared value field, which stays null after a close or Escape.
 */
package iaf;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import iaf.ui.control.InformationDialog;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * The value field carries the dialog's result out of showAlert, and each show resets it to null
 * before building the window.
 */
public class Batch_File_and_Schedule_Task_for_IAF {
	private String titleImgPath = "/iaf/resources/32/bat.png";
	/**
	 * Null means the dialog was dismissed without confirming. Otherwise it holds the trimmed name,
	 * with ".bat" appended when confirmed through the Ok button, or as typed when confirmed with
	 * Enter.
	 */
	private String value = null;
	private String title;
	/**
	 * Only the controller constructor sets this, and it is dereferenced only on the scheduling
	 * path of the Ok handler.
	 */
	private iAF_Controller iaf_ctrl;
	public static Object cb;
	
	public static String default_browser_details = null;
	public Batch_File_and_Schedule_Task_for_IAF(iAF_Controller ctrl) {
		this.title = "Create Batch File";
		iaf_ctrl = ctrl;
	}
	
	/**
	 * A null or blank title falls back to the default heading; otherwise it is stored trimmed, so
	 * "  Run  " becomes "Run".
	 */
	public Batch_File_and_Schedule_Task_for_IAF(String title){
		if (title == null || title.trim().isEmpty()) {
			this.title = "Create Batch File";
		}else {
			this.title = title.trim();
		}
	}
	
	/**
	 * The try-with-resources closes the stream after the Image has read it, and an IOException
	 * from closing is rethrown unchecked.
	 */
	private Image getImage(String imgPath) {
		try (InputStream in = getClass().getResourceAsStream(imgPath)) {
			return new Image(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Sizes below the minimums are raised before use, so a width of 300 becomes 500, a height of
	 * 150 becomes 200 and a text box width of 100 becomes 250.
	 */
	private void showAlert(String message, int width, int height, int tboxWidth, String imgPath) {
		// Clearing the field here stops a result from an earlier show of this instance from being
		// returned if this one is dismissed.
		value = null;
		width = width > 500 ? width : 500;
		height = height > 200 ? height : 200;
		tboxWidth = tboxWidth > 250 ? tboxWidth : 250;

		final Stage window = new Stage();
		window.getIcons().add(getImage(titleImgPath));
		window.setTitle(title.trim());
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinHeight(height);
		window.setMinWidth(width);

		Label create_batch_file_label = new Label("Create Batch File \n");
		Label default_Browser = new Label("Default Browser \n");
		Label Environment_Details = new Label("Environment Details \n");
		Label headLess_status = new Label("HeadLess  \n");
		Label scheduled_date_label = new Label("   Scheduled Date:\n");
		Label twenty_four_clock_label = new Label("(24-hour clock)\n");
		Label CICD_Label = new Label("CICD Quality Gate \n");
		
		// The time-of-day inputs and the 24-hour hint stay hidden until the schedule checkbox
		// fires its action.
		twenty_four_clock_label.setVisible(false);
		
		create_batch_file_label.setAlignment(Pos.BASELINE_LEFT);
		default_Browser.setAlignment(Pos.BASELINE_CENTER);
		scheduled_date_label.setAlignment(Pos.BASELINE_LEFT);
		CICD_Label.setAlignment(Pos.CENTER);
		
		TextField batch_file_name = new TextField();
		batch_file_name.setPromptText("Enter Batch File Name ");
		batch_file_name.setMinWidth(tboxWidth);
		batch_file_name.setAlignment(Pos.BASELINE_LEFT);
		
		TextField CICD_text = new TextField();
		CICD_text.setPromptText("Enter expected CICD Pass % value ");
		CICD_text.setMinWidth(5);
		CICD_text.setAlignment(Pos.BASELINE_LEFT);
		
		Label testCase_Tagging = new Label("Testcase Tagging \n");
		testCase_Tagging.setAlignment(Pos.BASELINE_LEFT);
		
		TextField TestTags_text = new TextField();
		TestTags_text.setPromptText("Enter Tags ");
		TestTags_text.setMinWidth(5);
		TestTags_text.setAlignment(Pos.BASELINE_LEFT);
		
		ComboBox<String> browserDetails = new ComboBox<String>();
		browserDetails.setPromptText("None");
		
		ComboBox<String> EnvironmentDetailsCombobox = new ComboBox<String>();
		EnvironmentDetailsCombobox.setPromptText("None");
		
		ComboBox<String> headLessDetails = new ComboBox<String>();
		headLessDetails.setPromptText("No");
		headLessDetails.getItems().addAll("No","Yes");
		// Each new headless choice is written straight to UserProperties. While nothing is
		// selected the prompt shows "No", but the property is left untouched.
		headLessDetails.getSelectionModel().selectedItemProperty().addListener
		(new ChangeListener<String>() {
	        public void changed(ObservableValue<? extends String> val, String oldVal, String newVal) {
	        	UserProperties.headLessStatus = newVal;
	          }
	        });		
		
		// The browser and environment choices come from lists on the controller reached through
		// iAF_UI.controller, not through iaf_ctrl.
		browserDetails.getItems().addAll(iAF_UI.controller.listOfDefaultBrowserDetailsCombobox);
		EnvironmentDetailsCombobox.getItems().addAll(iAF_UI.controller.listOfEnvDetailsComboBox);
		
		browserDetails.getSelectionModel().selectedItemProperty().addListener
		(new ChangeListener<String>() {
	        public void changed(ObservableValue<? extends String> val, String oldVal, String newVal) {
	        	UserProperties.DEFAULT_BROWSER = newVal;
	          }
	        });
		
		EnvironmentDetailsCombobox.getSelectionModel().selectedItemProperty().addListener
		(new ChangeListener<String>() {
	        public void changed(ObservableValue<? extends String> val, String oldVal, String newVal) {
	        	// The environment properties file is reread on every selection change. If it
	        	// cannot be read, the properties stay empty and ENVIRONMENT_DETAILS keeps its
	        	// previous value. If the chosen name is not a key in the file, getProperty returns
	        	// null and that null is stored.
	        	Properties prop = new Properties();
	    		File f_env = new File(IAFProperties.PATH_TO_DEFAULT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME);
	    		try (FileReader reader = new FileReader(f_env)) {
	    			prop.load(reader);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}

	    		if (prop.size() > 0) {
	    			UserProperties.ENVIRONMENT_DETAILS = prop.getProperty(newVal);
	    		}
	          }
	        });
		
		TextField hours = new TextField();
		hours.setPromptText("HH");
		hours.setMaxWidth(35);
		hours.setAlignment(Pos.BASELINE_LEFT);
		hours.setVisible(false);
		
		TextField minutes = new TextField();
		minutes.setPromptText("MM");
		minutes.setMaxWidth(35);
		minutes.setAlignment(Pos.BASELINE_LEFT);
		minutes.setVisible(false);
		
		TextField seconds = new TextField();
		seconds.setPromptText("SS");
		seconds.setMaxWidth(35);
		seconds.setAlignment(Pos.BASELINE_LEFT);
		seconds.setVisible(false);
		
		final CheckBox schedule_checkbox = new CheckBox();
		schedule_checkbox.setStyle("-fx-border-color: lightblue; -fx-font-size: 15;"
				+ "-fx-border-insets: -5; -fx-border-radius: 5;"
				+ "-fx-border-width: 2;");
		final DatePicker schedule_date = new DatePicker();
		schedule_date.setVisible(false);
		// The picked date is only logged here; the Ok handler reads the picker's value directly.
		schedule_date.setOnAction(new EventHandler() {
            public void handle(Event event) {
		    LocalDate date = schedule_date.getValue();
		    System.err.println("Selected date: " + date);
            }
		});

		// Each action on the checkbox shows the fields, and unticking does not hide them again.
		// The Ok handler uses them only while the box is selected.
		schedule_checkbox.setOnAction(event -> {
			hours.setVisible(true);
			minutes.setVisible(true);
			seconds.setVisible(true);
			schedule_date.setVisible(true);
			twenty_four_clock_label.setVisible(true);
		});
		
		Button ok = new Button("Ok");
		ok.setPrefHeight(30);
		ok.setPrefWidth(100);
		
		HBox hbox = new HBox();
		HBox hbox1 = new HBox();
		HBox hbox2 = new HBox();
		HBox hbox3 = new HBox();
		HBox hbox4 = new HBox();
		
		hbox.setAlignment(Pos.BASELINE_LEFT);
		hbox.getChildren().addAll(new Label(" "), create_batch_file_label, new Label(" : "), batch_file_name);
		hbox2.setAlignment(Pos.BASELINE_LEFT);
		hbox2.getChildren().addAll(new Label(" "), default_Browser, new Label(" : "), browserDetails,new Label("  "),
				Environment_Details, new Label(" : "), EnvironmentDetailsCombobox);
		hbox1.getChildren().addAll(schedule_checkbox,scheduled_date_label,schedule_date,hours,minutes,seconds,twenty_four_clock_label
				);
		
		// testcaseTaggingStatus is read once, when the layout is built, so it must be set before
		// showAlert runs, as the overload taking a Boolean does.
		if ( testcaseTaggingStatus) {
			hbox4.getChildren().addAll(new Label("  "),
					testCase_Tagging, new Label(" : "), TestTags_text,
					new Label("    "), headLess_status, new Label(" : "), headLessDetails);
		} else {
			hbox4.getChildren().addAll(new Label(" "), headLess_status, new Label(" : "), headLessDetails);
		}
		
		hbox3.getChildren().addAll(new Label(" "),CICD_Label,new Label(" : "),CICD_text);

		VBox vBox = new VBox();
		vBox.setAlignment(Pos.CENTER);
		
		// The empty labels act as vertical spacers between the rows.
		vBox.getChildren().addAll(new Label(), hbox, new Label(), hbox2, new Label(), hbox4, new Label(), hbox1, new Label(), hbox3, new Label(),ok);

		Scene scene = new Scene(vBox);
        window.setScene(scene);
        
		// Closing from the title bar leaves value null, so the caller sees no result.
		window.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent we) {
				value = null;
			}
		});
		// Escape is handled on key release for the whole window and also returns null.
		window.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
			if (event.getCode() == KeyCode.ESCAPE) {
				value = null;
				window.close();
			}
		});
		
		// Checks run in the order name, CICD value, tags, then schedule. Each failure shows an
		// information dialog and returns, leaving the window open.
		ok.setOnAction(event -> {
			
			if (batch_file_name.getText() == null || batch_file_name.getText().trim().isEmpty()) {
				new InformationDialog().showAlertAndWait("Please provide batch file name ", "/iaf/resources/information1.png");
			} else {
				// The CICD value is optional, but when present it must parse to an integer from 0
				// to 100. "abc" parses to -1 and is rejected, while "85" is stored as the string
				// "85".
				if (CICD_text.getText() != null && !CICD_text.getText().isEmpty() && !(CICD_text.getText().length() == 0) ){
					int num = parseOrNegative(CICD_text.getText().trim());
					if (num < 0 || num > 100) {
						new InformationDialog().showAlertAndWait( "Please provide CICD Value between 0 to 100 ", "/iaf/resources/information1.png");
						return;
					}
					UserProperties.CICD_EXPECTED_PASS_PERCENTAGE = CICD_text.getText().trim().toString();
				}
				// When tagging is on, tags are required and are stored as typed, without trimming.
				if ( testcaseTaggingStatus) {
					if ( TestTags_text.getText() == null || TestTags_text.getText().isEmpty() ) {
						new InformationDialog().showAlertAndWait("Please provide Testcase Tagnames ", "/iaf/resources/information1.png");
						return;
					}
					
					UserProperties.selectedTestCaseTags = TestTags_text.getText();
				}
				
				boolean selected = schedule_checkbox.isSelected();
				System.out.println("CheckBox Action (selected: " + selected + ")");
				
	            if (schedule_checkbox.isSelected()){
	            	// The date's ISO text, then "T", then the three time fields as typed, so an
	            	// hour typed as "9" stays unpadded in both strings.
	            	String dateToExecute = schedule_date.getValue() + "T" + hours.getText() + ":" + minutes.getText() + ":" + seconds.getText() ;
	            	String time = hours.getText() + ":" + minutes.getText() + ":" + seconds.getText();
	            	if(batch_file_name.getText() == null || batch_file_name.getText().trim().isEmpty()) {
	    				new InformationDialog().showAlertAndWait("Please provide batch file name ", "/iaf/resources/information1.png");
	    				return;
	    			} 
	            	// With no date picked, getValue returns null and toString throws a
	            	// NullPointerException, which is caught below as the missing-date case.
	            	try {
		            	  if (   schedule_date.getValue().toString() == null || schedule_date.getValue().toString().trim().isEmpty()  ){
		                	  new InformationDialog().showAlertAndWait("Please provide the date ", "/iaf/resources/information1.png");
		  					  return;
		                  }
	            	} catch (NullPointerException exp) {
	            		new InformationDialog().showAlertAndWait("Please provide the date ", "/iaf/resources/information1.png");
	                	return;
	            	}	
	            	
	                // Each field must hold an integer in range. parseOrNegative maps text that is
	                // not a number to -1 so it fails. For example, "24" fails as an hour, while
	                // "07" passes as 7.
	                if (   hours.getText() == null || hours.getText().trim().isEmpty() 
	                		|| (parseOrNegative(hours.getText()) < 0 || parseOrNegative(hours.getText()) > 23)
	                		){
	                	new InformationDialog().showAlertAndWait("Please provide hours in 00-23 format", "/iaf/resources/information1.png");
	                	return;
	                } else if (minutes.getText() == null || minutes.getText().trim().isEmpty()
	                		|| (parseOrNegative(minutes.getText()) < 0 || parseOrNegative(minutes.getText()) > 59)) {
	                	new InformationDialog().showAlertAndWait("Please provide minutes in 00-59 format", "/iaf/resources/information1.png");
	                	return;
	                } else if (seconds.getText() == null || seconds.getText().trim().isEmpty()
	                		|| (parseOrNegative(seconds.getText()) < 0 || parseOrNegative(seconds.getText()) > 59) ){
	                	new InformationDialog().showAlertAndWait("Please provide seconds in 00-59 format", "/iaf/resources/information1.png");
	                	return;
	                } else {
	                	// A date after today passes whatever time is entered; a date of today
	                	// passes only if the time is later than the current clock time.
	                	boolean validateDateTime = compareDateAndTime(schedule_date.getValue().toString(),hours.getText(), minutes.getText(), seconds.getText())  ;
	                	if (!validateDateTime) {
	                		new InformationDialog().showAlertAndWait("Please select future date and time for scheduling ", "/iaf/resources/information1.png");
		                	return;
	                	}
	                	// If creating the scheduled batch fails, the error is shown and the window
	                	// stays open, and value has not yet been assigned in this handler.
	                	try {
		                	iaf_ctrl.CreateBatchWithScheduling(batch_file_name.getText(), dateToExecute, time, schedule_date.getValue().toString());
			        	} catch (IOException e1) {
			        		e1.printStackTrace();
			        		new InformationDialog().showAlertAndWait("Unable to schedule the batch file: " + e1.getMessage(), "/iaf/resources/information1.png");
			        		return;
			        	}
	                }   	
	            	
	            	// The result is the untrimmed name plus ".bat", then trimmed, so " run " gives
	            	// "run .bat".
	            	value = batch_file_name.getText()+".bat";
					System.out.println("--vale BAT--"+value);
					if (value == null || value.trim().isEmpty()) {
						InformationDialog dialog = new InformationDialog("Warning");
						dialog.showAlertAndWait("Please enter valid Input value", "/iaf/resources/information1.png");
					} else {
						value = value.trim();
						window.close();
					}
	            }
	            else {
	            	// Without scheduling, the result is built the same way, but no date, time or
	            	// controller call is involved.
	            	value = batch_file_name.getText()+".bat";
					System.out.println("--vale BAT--"+value);
					if (value == null || value.trim().isEmpty()) {
						InformationDialog dialog = new InformationDialog("Warning");
						dialog.showAlertAndWait("Please enter valid Input value", "/iaf/resources/information1.png");
					} else {
						value = value.trim();
						window.close();
					}
	            }
			}
		});
		
		// Enter in the name field closes the dialog with the trimmed name and no ".bat" suffix. It
		// skips the CICD, tag and schedule checks.
		batch_file_name.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				value = batch_file_name.getText();
				if (value == null || value.trim().isEmpty()) {
					InformationDialog dialog = new InformationDialog();
					dialog.showAlertAndWait("Please enter valid Input value", "/iaf/resources/information1.png");
				} else {
					value = value.trim();
					window.close();
				}
			}
		});

		// Enter released on the Ok button takes the same shortcut as Enter in the name field.
		ok.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				value = batch_file_name.getText();
				if (value == null || value.trim().isEmpty()) {
					InformationDialog dialog = new InformationDialog();
					dialog.showAlertAndWait("Please enter valid Input value", "/iaf/resources/information1.png");
				} else {
					value = value.trim();
					window.close();
				}
			}
		});

        // Blocks until the window closes; the overloads read value only after this returns.
        window.showAndWait();
	}
	
	/**
	 * Uses width 500, height 150 (raised to 200 by showAlert), text box width 300 and no image.
	 */
	public String showAlertAndWait(String message) {
		return showAlertAndWait(message, 500, 150, 300, null);
	}

	public String showAlertAndWait(String message, int tboxWidth) {
		return showAlertAndWait(message, 500, 150, tboxWidth, null);
	}
	
	/**
	 * The flag persists on the instance. Only the Boolean overload sets it, so later shows through
	 * other overloads reuse the last value. Passing a null Boolean throws when it is unboxed.
	 */
	private boolean testcaseTaggingStatus = false;
	public String showAlertAndWait(String message, String imgPath, Boolean TestCaseTagging_Status) {
		testcaseTaggingStatus = TestCaseTagging_Status;
		return showAlertAndWait(message, 500, 250, 300, imgPath);
	}
	
	public String showAlertAndWait(String message, int tboxWidth, String imgPath) {
		return showAlertAndWait(message, 500, 150, tboxWidth, imgPath);
	}

	/**
	 * Every overload ends here; the return happens only after the modal window has closed.
	 */
	public String showAlertAndWait(String message, int width, int height, int tboxWidth, String imgPath) {
		showAlert(message, width, height, tboxWidth, imgPath);
		return value;
	}
	
	/**
	 * Returns -1 for any text Integer.parseInt rejects, including " 5" with its leading space. A
	 * typed "-1" also returns -1, so callers treat every negative as invalid.
	 */
	private static int parseOrNegative(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * Returns true when the date is after today, or when it is today and the time is later than
	 * now. A past or unparsable date gives false. dateCompare is evaluated twice when the first
	 * result is not 1.
	 */
	private static boolean compareDateAndTime(String inputDate, String inputHour, String inputMinute, String inputSecond ) {
		if (dateCompare(inputDate) == 1) {
			return true;
		} else if (dateCompare(inputDate) == 0) {
			return compareHourMinSec(inputHour,inputMinute,inputSecond);
		} else {
			return false;
		}
	}
	
	/**
	 * Today is formatted and then reparsed so both dates fall at midnight and compare by day only.
	 * The method returns 1 for after, 0 for equal and -1 for before or on a parse failure.
	 */
	private static int dateCompare(String inputDate){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date givenDate = sdf.parse( inputDate );
			Date currenDate = sdf.parse( sdf.format(new Date()) );
			System.out.println("Given Date : " + sdf.format(givenDate));
			System.out.println("Current Date : " + sdf.format(currenDate));
			if (givenDate.compareTo(currenDate) > 0) {
				System.out.println("givenDate is after currentDate");
				return 1;
			} else if (givenDate.compareTo(currenDate) < 0) {
				System.out.println("givenDate is before currentDate");
				return -1;
			} else if (givenDate.compareTo(currenDate) == 0) {
				System.out.println("givenDate is equal to currentDate");
				return 0;
			} else {
				System.out.println("How to get here?");
				return -1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return -1;
	}
	
	/**
	 * Compares the entered time with the current clock field by field: hours first, then minutes
	 * on a tie, then seconds on a tie. With the clock at 14:30:10, an input of 14:30:11 gives
	 * true, while 14:30:10 or 14:29:59 gives false.
	 */
	private static boolean compareHourMinSec ( String inputHour, String inputMinute, String inputSecond ) {
		Calendar cal = Calendar.getInstance();
		// HOUR_OF_DAY runs from 0 to 23, matching the 24-hour input.
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		System.out.println(hour);
		System.out.println(minute);
		System.out.println(second);
		
		// Callers have already checked that these strings parse as integers, so parseInt does not
		// meet bad text on the Ok path.
		int iHour = Integer.parseInt(inputHour);
		int iMinute = Integer.parseInt(inputMinute);
		int iSecond = Integer.parseInt(inputSecond);
		
		if ( (iHour >= 0 || iHour <= 23) && (iMinute >= 0 || iMinute <= 59) && (iSecond >= 0 || iSecond <= 59) ) {
			if (iHour > hour ) {
				return true;
			} else if (iHour ==  hour) {
				if (iMinute > minute) {
					return true;
				} else if (iMinute == minute) {
					if (iSecond > second) {
						return true;
					}
				}
			} 
		} else {
			return false;
		}
		
		return false;
	}
}
