/*
 * Shows a modal confirmation window and reports which button closed it as an ActionType. Every
 * public showAlertAndWait overload fills in defaults and passes them on to the seven-argument
 * form. That form calls showAlert and then returns the actionType field. showAlert resets that
 * field to CANCEL, builds the window, and blocks in showAndWait until a button click, Enter on a
 * focused button, or Escape closes it. The button handlers write the field before they close the
 * window. Because the result lives in an instance field, one instance reports only its most recent
 * dialog.
 */
package iaf.ui.control;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class ConfirmationDialog 
{
	/**
	 * Classpath resource for the title-bar icon; it is loaded again on every showAlert call.
	 */
	private String titleImgPath = "/iaf/resources/logo.png";
	private String title;
	/**
	 * Outcome of the latest dialog: written by the button handlers and read by showAlertAndWait
	 * after the window has closed.
	 */
	private ActionType actionType;
	
	public ConfirmationDialog()
	{
		title = "Confirmation Dialog";
	}
	
	/**
	 * A null or blank title falls back to the default, so the window never gets an empty title;
	 * other titles are trimmed.
	 */
	public ConfirmationDialog(String title)
	{
		if (title != null && !title.trim().isEmpty()) 
		{
			this.title = title.trim();
		} else 
		{
			this.title = "Confirmation Dialog";
		}
	}
	
	/**
	 * Resolves imgPath on the classpath relative to this class, so a leading slash makes it
	 * absolute. The stream is closed once the Image has read it, and an IOException from that
	 * close is rethrown unchecked.
	 */
	private Image getImage(String imgPath)
	{
		try (InputStream in = getClass().getResourceAsStream(imgPath))
		{
			return new Image(in);
		} catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * width and height are only minimums, so the window may grow to fit a long message.
	 */
	private void showAlert(String message, String button1, String button2, String button3, int width, int height, String imgPath)
	{
		Stage window = new Stage();
		
		window.getIcons().add(getImage(titleImgPath));
		window.setTitle(title);
		window.setResizable(false);
		// Application modality blocks input to the other windows until this one closes, and
		// showAndWait below waits for that close.
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinHeight(height);
		window.setMinWidth(width);	
		
		// Reset before showing, so a close that no button handler handles, such as Escape or the
		// title-bar close, reports CANCEL rather than the previous dialog's result.
		actionType = ActionType.CANCEL;
		
		Label msg = new Label(message);
		msg.setWrapText(true);
		msg.setAlignment(Pos.TOP_LEFT);
		msg.setTextAlignment(TextAlignment.LEFT);
		
		// Null or blank labels become Yes and No, so the first two buttons always appear; for
		// example, showAlertAndWait("Delete?") shows Yes and No and no third button.
		button1 = ((button1 != null && !button1.trim().isEmpty()) ? button1.trim() : "Yes");
		button2 = ((button2 != null && !button2.trim().isEmpty()) ? button2.trim() : "No");
		
		Button btn1 = new Button(button1); // yes
		btn1.setPrefHeight(30);
		btn1.setPrefWidth(80);
		btn1.setTextAlignment(TextAlignment.CENTER);
		
		btn1.setOnAction(event -> 
		{
			actionType = ActionType.YES;
			window.close();
		});
		
		// Enter on the focused button acts like a click; the key is checked on release, not on
		// press.
		btn1.setOnKeyReleased(event -> 
		{
  	  		if (event.getCode() == KeyCode.ENTER) 
  	  		{        	  			
  	  			actionType = ActionType.YES;
  	  			
  	  			window.close();
  	  		}		        	  	 
  	  	});
		
		Button btn2 = new Button(button2); // no
		btn2.setPrefHeight(30);
		btn2.setPrefWidth(100);
		btn2.setTextAlignment(TextAlignment.CENTER);
		
		btn2.setOnAction(event -> 
		{
			actionType = ActionType.NO;
			window.close();
		});
		
		btn2.setOnKeyReleased(event -> 
		{
  	  		if (event.getCode() == KeyCode.ENTER) 
  	  		{        	  			
  	  			actionType = ActionType.NO;
  	  			
  	  			window.close();
  	  		}		        	  	 
  	  	});
		
		HBox hbox = new HBox();
		hbox.setAlignment(Pos.BOTTOM_CENTER);
		hbox.getChildren().addAll(btn1, btn2);
		hbox.setSpacing(10);
				
		// A null button3 leaves the third button out entirely, while a blank one shows it labelled
		// Cancel; choosing it gives CANCEL, the same as closing the window any other way.
		if (button3 != null) 
		{
			button3 = ((button3.trim().isEmpty()) ? "Cancel" : button3.trim());
			
			Button btn3 = new Button(button3); // cancel
			btn3.setPrefHeight(30);
			btn3.setPrefWidth(80);
			btn3.setTextAlignment(TextAlignment.CENTER);
			
			btn3.setOnAction(event -> 
			{
				actionType = ActionType.CANCEL;
				window.close();
			});
			
			btn3.setOnKeyReleased(event -> 
			{
	  	  		if (event.getCode() == KeyCode.ENTER) 
	  	  		{        	  			
	  	  			actionType = ActionType.CANCEL;
	  	  			
	  	  			window.close();
	  	  		}		        	  	 
	  	  	});
			
			hbox.getChildren().add(btn3);
		}
		
        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER_LEFT);
        vBox.setSpacing(30);
        vBox.getChildren().addAll(msg, hbox);

        Label imgIcon = new Label();
        imgIcon.setWrapText(true);
        imgIcon.setAlignment(Pos.CENTER_LEFT);
        // The side image is loaded only if the path is non-blank and contains a slash or
        // backslash, so a bare name such as logo.png shows no image.
        if ((imgPath != null && !imgPath.trim().isEmpty()) && 
        	(imgPath.trim().contains("\\") || imgPath.trim().contains("/"))) 
        {
        	imgIcon.setGraphic(new ImageView(getImage(imgPath)));
        }        
        
        HBox hboxBase = new HBox();
        hboxBase.setAlignment(Pos.CENTER);
        hboxBase.setSpacing(10);
        hboxBase.getChildren().addAll(imgIcon, vBox);
        
        Scene scene = new Scene(hboxBase);
        
        window.setScene(scene);
        
        // Escape closes the window from any focused control without touching actionType, which
        // leaves the CANCEL set above.
        window.addEventHandler(KeyEvent.KEY_RELEASED, event -> 
        {
        	if (event.getCode() == KeyCode.ESCAPE) 
        	{
        		window.close();
        	}
        });
		// Blocks until the window closes; only then is actionType final.
		window.showAndWait();
	}
	
	public ActionType showAlertAndWait(String message)
	{
		return showAlertAndWait(message, null);
	}
	
	/**
	 * No custom labels and no third button: the dialog shows Yes and No at the default 350 by 150
	 * minimum size.
	 */
	public ActionType showAlertAndWait(String message, String imgPath)
	{
		return showAlertAndWait(message, null, null, imgPath);
	}
	
	public ActionType showAlertAndWait(String message, String button1, String button2)
	{
		return showAlertAndWait(message, button1, button2, null);
	}
	
	public ActionType showAlertAndWait(String message, String button1, String button2, String imgPath)
	{
		return showAlertAndWait(message, button1, button2, null, imgPath);
	}
	
	/**
	 * Supplies the default minimum size of 350 wide by 150 high.
	 */
	public ActionType showAlertAndWait(String message, String button1, String button2, String button3, String imgPath)
	{
		return showAlertAndWait(message, button1, button2, button3, 350, 150, imgPath);
	}
	
	public ActionType showAlertAndWait(String message, String button1, String button2, int width, int height, String imgPath)
	{
		return showAlertAndWait(message, button1, button2, null, width, height, imgPath);
	}
	
	/**
	 * The field is read after showAlert returns, which is after the window has closed, so it holds
	 * the choice made in this dialog.
	 */
	public ActionType showAlertAndWait(String message, String button1, String button2, String button3, int width, int height, String imgPath)
	{
		showAlert(message, button1, button2, button3, width, height, imgPath);
		return actionType;
	}
}
