package com.brivevik.frameworks.keyword_driven.library;

import com.brivevik.frameworks.keyword_driven.exceptions.InvalidConditionException;
import com.brivevik.frameworks.keyword_driven.exceptions.MultiCommentException;
import com.brivevik.frameworks.keyword_driven.reports.ReporterIntr;

import java.util.Date;
import java.util.EmptyStackException;
import java.util.Properties;
import java.util.Stack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.owasp.esapi.ESAPI;

/**
 * BaseLibrary.java
 * 
 * This API is used for implementing library functionalities
 *
 */

public class BaseLibrary {

    private static Logger logger = LogManager.getLogger(BaseLibrary.class);

    Stack<String> if_val = new Stack<String>();
    Stack<String> multi_comment_val = new Stack<String>();
    Stack<String> while_val = new Stack<String>();
    Stack<Integer> while_line_val = new Stack<Integer>();
    Stack<Integer> while_line_valR = new Stack<Integer>();
    ReporterIntr reporter = null;
    Properties prop1 = null;
	 
    /**
     * default constructor
     */
    public BaseLibrary() { }
    
    /**
     * constructor with reporter and properties parameters
     */
    public BaseLibrary(ReporterIntr reporter, Properties props) { 
    	this.reporter = reporter;
    	this.prop1 = props;
    }

    /**
     * Removes all elements from stacks
     */
    public void clearAllValues() {
        this.if_val.removeAllElements();
        this.multi_comment_val.removeAllElements();
        this.while_val.removeAllElements();
        this.while_line_val.removeAllElements();
        this.while_line_valR.removeAllElements();
    }

    /**
     * Returns true or false depending upon action whether to be execute or not.
     * Returns false if action will be one of following
     * 1) Empty
     * 2) Commented action
     * 3) Inner If action, if outer If is false
     * 4) Inner While action, if outer While is false
     * 5) Action under commented block
     * 6) If not if or while action, under if or while block which is false.
     * @param stepNum : Step no. in test case
     * @param action : Keyword
     * @return Returns whether to execute or not
     * @throws MultiCommentException Throws Multi Comment Exception
     */
    public boolean canExecute(String stepNum, String action) throws MultiCommentException {
        logger.traceEntry(stepNum, action);

        // Empty, comment and failed-block checks must come before the nested-IF check below. Only
        // a step that passes all of them returns true.
        if (ESAPI.encoder().canonicalize(action, true).equals("")) {
            logger.trace("Empty Action cannot be executed");
            return false;
        }else if (ESAPI.encoder().canonicalize(stepNum, true).startsWith("//") ||
                ESAPI.encoder().canonicalize(stepNum, true).startsWith("comment")) {
            logger.trace("Action cannot be executed, since commented");
            return false; 
        } else if (ESAPI.encoder().canonicalize(this.peek_if_val(), true).equalsIgnoreCase("false") &&
                !ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("ELSE") &&
                !ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("END_IF") && !ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("IF")) {
            logger.trace("stepNum : {} cannot be performed, action came under failed if block", stepNum);
            return false;
        } else if (ESAPI.encoder().canonicalize(this.peek_while_val(), true).equalsIgnoreCase("false") &&
                !ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("WHILE") && 
                !ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("END WHILE")) {
            logger.trace("stepNum : {} cannot be performed, action came under failed while block", stepNum);
            return false;
        } else if (multi_comment_val.size() > 0 && !ESAPI.encoder().canonicalize(stepNum, true).startsWith("*/")) {
            logger.trace("stepNum : {} cannot be performed, action came under commented block", stepNum);
            return false;
        } else if (ESAPI.encoder().canonicalize(this.peek_if_val(), true).equalsIgnoreCase("false") && ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("IF")) {
            this.if_val.push("false");
            return false;
        } else {
            logger.traceExit();
            return true;
        }
    }

    /**
     * Performs action for comments
     * @param stepNum : Step no. in test case
     * @throws MultiCommentException Throws Multi Comment Exception
     */
    public void handleComment(String stepNum) throws MultiCommentException {
        logger.traceEntry(stepNum);
        if (ESAPI.encoder().canonicalize(stepNum, true).startsWith("/*")) {
            this.multi_comment_val.push("true");
        } else if (ESAPI.encoder().canonicalize(stepNum, true).startsWith("*/")) {
            try {
                this.multi_comment_val.pop();
            } catch (EmptyStackException e) {
                logger.debug("EmptyStackException : {}", e.getMessage());
                throw new MultiCommentException("Unable to close multi comment block, there is no multi comment start point. Please check TestStep No: " + stepNum.trim());
            }
        }
        logger.traceExit();
        return;
    }

    /**
     * Performs action for If
     * @param stepNum : Step no. in test case
     * @param action : Keyword
     * @param originalcondition : Condition as written in the test case
     * @param condition : Condition to evaluate
     */
    public void handleIf(String stepNum, String action, String originalcondition, String condition) {
        logger.traceEntry(stepNum, action, originalcondition, condition);
        try {
            String result_str;
            try {
                // A condition that fails to evaluate counts as "false".
                result_str = evaluateCondition(condition);
            } catch (InvalidConditionException ice) {
                logger.debug("InvalidConditionException {}", ice.getMessage());
                ice.getMessage();
                result_str = "false";
            }
            String outer_if_val = this.peek_if_val();
            // A false outer IF forces this IF to false, whatever its own condition gives.
            if (outer_if_val.equalsIgnoreCase("false")) {
                result_str = "false";
            }
            // Any result other than "false" lets the block run. For example, "1+2" gives "3",
            // which is pushed and treated as true.
            this.if_val.push(result_str);
            // Only IFs whose enclosing block runs are reported. The reporter must be set, which
            // only the two-argument constructor does.
            if (ESAPI.encoder().canonicalize(outer_if_val, true).equalsIgnoreCase("true")) {
                String msg = "IF: Expression \"" + originalcondition + "\" (\"" + condition + "\") evaluates to " + result_str;
                if (ESAPI.encoder().canonicalize(result_str, true).equalsIgnoreCase("TRUE")) {
                    msg += ", Executing IF Block";
                }
                logger.trace(msg);
                logger.trace("result_str===>{}", result_str);
                logger.trace("reporter=====>{}", (reporter == null));
                
                reporter.log(msg, new Date());
            }
        } catch (Exception e) {
            logger.debug(e.getMessage());
            logger.trace("Error in executing IF : {}", condition);
            reporter.log("Error in executing IF : " + condition, e.getMessage(), null, null);
            reporter.createStackTraceLog(e.getStackTrace(),e.getMessage());
        }
        logger.traceExit();
        return;
    }

    /**
     * Performs action for Else
     * @param stepNum : Step no. in test case
     * @param action : Keyword
     */
    public void handleElse(String stepNum, String action) {
        logger.traceEntry(stepNum, action);
        if (this.if_val.size() == 0) {
            logger.trace("Else condition execution - Else condition cannot exist without If condition");
            this.reporter.log("Else condition execution", "Else condition cannot exist without If condition", null, null);
            return;
        }
        // ELSE turns a false IF true only when the enclosing IF is true, or when there is none.
        // Otherwise the block stays skipped.
        if (this.peek_if_val().equalsIgnoreCase("false")) {
            if ((this.if_val.size() == 1) || (this.if_val.get(this.if_val.size() - 2)).equalsIgnoreCase("true")) {
                this.if_val.set(this.if_val.size() - 1, "true");
                logger.trace("Executing Else Block");
                this.reporter.log("Executing Else Block", new Date());
            }
        } else {
            // A true IF makes its ELSE block skipped.
            this.if_val.set(this.if_val.size() - 1, "false");
        }
        logger.traceExit();
        return;
    }

    /**
     * Performs action for End If
     * @param stepNum : Step no. in test case
     * @param action : Keyword
     */
    public void handleEndIf(String stepNum, String action) {
        logger.traceEntry(stepNum, action);
        if (this.if_val.size() == 0) {
            logger.trace("END_IF execution - END_IF condition cannot exist with out If condition");
            this.reporter.log("END_IF execution", "END_IF condition cannot exist with out If condition", null, null);
        } else if ((this.if_val.size() == 1) || (this.if_val.get(this.if_val.size() - 2)).equalsIgnoreCase("true")) {
            logger.trace("Executing END_IF ");
            this.reporter.log("Executing END_IF ", new Date());
        }
        // Pops even when the stack is empty. pop_if_val tolerates that.
        this.pop_if_val();
        logger.traceExit();
        return;
    }

    /**
     * Performs action for While
     * @param stepNum : Step no. in test case
     * @param action : Keyword
     * @param originalcondition : Condition as written in the test case
     * @param condition : Condition to evaluate
     * @param index    : Row No.
     * @param isReuse  : selects the line stack used for reusable sheets
     */
    public void handleWhile(String stepNum, String action, String originalcondition, String condition, int index, boolean isReuse) {
        logger.traceEntry(stepNum, action, originalcondition, condition, index, isReuse);
        String outer_while_val = peek_while_val();
        // Under a false outer WHILE, push "false" and a -1 row. This keeps both stacks aligned
        // with the matching END WHILE.
        if (outer_while_val.equalsIgnoreCase("false")) {
            this.while_val.push("false");
            if (isReuse) {
                while_line_valR.push(-1);
            } else {
                while_line_val.push(-1);
            }
            return;
        }
        String whileCondition;
        try {
            whileCondition = evaluateCondition(condition);
        } catch (InvalidConditionException ice) {
            logger.debug("InvalidConditionException : {}", ice.getMessage());
            ice.getMessage();
            whileCondition = "false";
        }
        if (outer_while_val.equalsIgnoreCase("false")) {
            whileCondition = "false";
        }
        this.while_val.push(whileCondition);
        // Only a literal "true" outer value records the row. Any other outer value pushes -1
        // without reporting.
        if (outer_while_val.equalsIgnoreCase("true")) {
            String msg = "WHILE: Expression \"" + originalcondition + "\" (\"" + condition + "\") evaluates to " + whileCondition;
            if (ESAPI.encoder().canonicalize(whileCondition, true).equalsIgnoreCase("TRUE")) {
                msg += ", Executing While Block";
                if (isReuse) {
                    // This row is returned by the matching END WHILE so the caller can jump back
                    // and re-test the condition.
                    while_line_valR.push(index);
                } else {
                    while_line_val.push(index);
                }
            } else {
                msg += ", Skipping While Block";
                if (isReuse) {
                    while_line_valR.push(-1);
                } else {
                    while_line_val.push(-1);
                }
            }
            logger.trace(msg);
            this.reporter.log(msg, new Date());
        } else {
            if (isReuse) {
                while_line_valR.push(-1);
            } else {
                while_line_val.push(-1);
            }
        }
        logger.traceExit();
        return;
    }

    /**
     * Performs action for End While
     * @param stepNum : Step no. in test case
     * @param action : Keyword
     * @param isReuse : selects the line stack used for reusable sheets
     * @return Row Number where to start execution
     */
    public int handleEndWhile(String stepNum, String action, boolean isReuse) {
        // while_val is shared by normal and reusable sheets. Only the row stacks are split by
        // isReuse.
        logger.traceEntry(stepNum, action, isReuse);
        if (this.while_val.size() == 0) {
            logger.trace("END WHILE execution - END WHILE condition cannot exist with out WHILE condition");
            this.reporter.log("END WHILE execution", "END WHILE condition cannot exist with out WHILE condition", null, null);
        } else if ((this.while_val.size() == 1) || (this.while_val.get(this.while_val.size() - 2)).equalsIgnoreCase("true")) {
            logger.trace("End of WHILE block ");
            this.reporter.log("End of WHILE block ", new Date());
        }
        this.pop_while_val();
        logger.traceExit();
        // Returns the WHILE row to resume at, or -1 when the loop is not repeated or no row is
        // stacked.
        return pop_while_line_val(isReuse);
    }

    /**
     * Gets top of Stack for If without removing from the stack i.e. peek operation
     * @return Returns result of top of IF stack
     */
    private String peek_if_val() {
        String ret_val;
        try {
            ret_val = this.if_val.peek();
        } catch (Exception e) {
            // An empty stack means no enclosing IF, so top-level steps run.
            ret_val = "true";
        }
        return ret_val;
    }

    /**
     * Removes top of Stack for If
     * @return Returns result of top of IF stack
     */
    private String pop_if_val() {
        String ret_val;
        try {
            ret_val = this.if_val.pop();
        } catch (Exception e) {
            ret_val = "true";
        }
        return ret_val;
    }

    /**
     * Evaluates a "contains" expression directly, any other expression using the JS Engine
     * @param value containing expression  
     * @return Returns true or false
     * @throws InvalidConditionException Throws Invalid Condition Exception
     */
    private String evaluateCondition(String value) throws InvalidConditionException {
        logger.traceEntry(value);
        String result_str = "false";
        // Any occurrence of "contains", even inside quoted text, takes this path. Only the first
        // two pieces are used.
        if (value.contains("contains")) {
            String []val=value.split("contains");
            // The left piece loses its first character and last two; the right piece loses its
            // first two and last two. For example, "\"abc\" contains \"bc\" " compares abc with bc
            // and gives "true". Pieces too short for this raise InvalidConditionException.
            String value1;
            String value2;
            try {
                value1=val[0].substring(1, val[0].length()-2);
                value2=val[1].substring(2, val[1].length()-2);
            } catch (IndexOutOfBoundsException e) {
                throw new InvalidConditionException(e.getMessage());
            }
            boolean res=value1.contains(value2);
            if(res){
                result_str = "true";
            }
            else{
                result_str = "false";
            }
            return result_str;
        }
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            Object result = cx.evaluateString(scope, value, "<cmd>", 1, null);
            // The JavaScript result is converted to a string, so booleans become "true" or "false"
            // and numbers their text.
            result_str = Context.toString(result);
        } catch (Exception e) {
            logger.debug("InvalidConditionException : {}", e.getMessage());
            // Script errors surface as InvalidConditionException. The callers treat that as
            // "false".
            throw new InvalidConditionException(e.getMessage());
        } finally {
            Context.exit();
        }
        logger.traceExit();
        return result_str;
    }

    /**
     * Gets top of Stack for While without removing from the stack i.e. peek operation
     * @return Returns result of top of While stack
     */
    private String peek_while_val() {
        String ret_val;
        try {
            ret_val = this.while_val.peek();
        } catch (Exception e) {
            // An empty stack means no enclosing WHILE, so top-level steps run.
            ret_val = "true";
        }
        return ret_val;
    }

    /**
     * Removes top of Stack for While
     * @return Returns result of top of While stack
     */
    private String pop_while_val() {
        String ret_val;
        try {
            ret_val = this.while_val.pop();
        } catch (Exception e) {
            ret_val = "true";
        }
        return ret_val;
    }

    /**
     * Removes top element of the while line Stack
     * @param isReuse selects the line stack used for reusable sheets
     * @return Row Number where to start execution
     */
    private int pop_while_line_val(boolean isReuse) {
        int ret_val;
        try {
            if (isReuse) {
                ret_val = while_line_valR.pop();
            } else {
                ret_val = while_line_val.pop();
            }
        } catch (Exception e) {
            // An empty row stack yields -1, meaning no jump back.
            ret_val = -1;
        }
        return ret_val;
    }

}
