package iaf.logging.helper;

import java.io.Serializable;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Core;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

/**
 * Log4j2 appender that writes the log into the console TextArea of the GUI. log4j2.xml names it
 * as {@code <TextAreaAppender name="..."><PatternLayout .../></TextAreaAppender>}. The area is
 * static, because log4j builds a new appender at every reconfiguration; until the GUI sets it (and
 * in command line runs) events are dropped. Events come from any thread, so the text is appended
 * on the JavaFX thread.
 */
@Plugin(name = "TextAreaAppender", category = Core.CATEGORY_NAME, elementType = Appender.ELEMENT_TYPE, printObject = true)
public final class TextAreaAppender extends AbstractAppender {

	private static volatile TextArea textArea;

	private TextAreaAppender(String name, Filter filter, Layout<? extends Serializable> layout) {
		super(name, filter, layout, true, Property.EMPTY_ARRAY);
	}

	@PluginFactory
	public static TextAreaAppender createAppender(@PluginAttribute("name") String name,
			@PluginElement("Layout") Layout<? extends Serializable> layout,
			@PluginElement("Filter") Filter filter) {
		return new TextAreaAppender(name, filter, layout);
	}

	/**
	 * Sets the area the log goes to.
	 */
	public static void setTextArea(TextArea area) {
		textArea = area;
	}

	@Override
	public void append(LogEvent event) {
		final TextArea area = textArea;
		if (area == null) {
			return;
		}
		// The event is formatted here: log4j may reuse the event object once append returns.
		final String message = String.valueOf(getLayout().toSerializable(event));
		Platform.runLater(() -> area.appendText(message));
	}
}
