/*
 * Names the choice a dialog reports back after its window closes.
 */
package iaf.ui.control;

public enum ActionType 
{
	YES, 
	NO, 
	CANCEL,
	OK		
}
