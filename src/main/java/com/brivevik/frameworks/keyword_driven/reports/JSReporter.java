/*
 * Generates jqPlot chart scripts as JavaScript text for a web page. The pieChartWriter overloads
 * put one execution's counts into a pie chart plotted into the 'holder' element and write it to
 * executionReport.js, opening that file in append mode. The barChartWriter overloads build a bar
 * chart across executions for the 'chart' element and write completeTestReports.js after deleting
 * any earlier copy. The overloads differ in how many result categories come from arguments and how
 * many are written as constant zeros. Each method opens its own writer, so the class logger is the
 * only shared state; on an Exception each closes its writer if opened, shows a Swing message
 * dialog and calls IAFProperties.sysExt(0).
 */
package com.brivevik.frameworks.keyword_driven.reports;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All members are static, so callers use the class directly without creating an instance.
 */
public class JSReporter 
{
	
	/**
	 * Shared by every method for trace and error messages; the four-count pie overload only traces
	 * entry with it.
	 */
	private static Logger logger = LogManager.getLogger(JSReporter.class);
	
	
	/**
	 * Writes a three-slice pie of passed, failed and a skipped slice fixed at 0. Each count
	 * appears twice, in the slice label and as its value, so passed=8 and failed=2 produce ['8 :
	 * Passed Test Cases',8] and ['2 : Failed Test Cases',2]. The Integer values are joined by
	 * string concatenation, so a null argument puts the text null into the script.
	 */
	public static void pieChartWriter(String path,Integer passed,Integer failed)//for current execution
	{	
		logger.traceEntry();
		File jsFile=null;
		PrintWriter out=null;
		try
		{
			// The directory and file name are joined with IAFProperties.FILE_SEPARATOR; all three
			// pie overloads target this same executionReport.js name.
			jsFile = new File(path+IAFProperties.FILE_SEPARATOR+"executionReport.js");
			  /* Create the file, if not exists */
			  if(!jsFile.exists())
			  {
				jsFile.createNewFile();
			  }
			  // The true argument opens FileWriter in append mode, so text already in
			  // executionReport.js stays and this script is added after it; the PrintWriter's
			  // autoflush flag flushes on each println.
			  out = new PrintWriter(new FileWriter(jsFile, true), true);
			  
			out.println("$(document).ready(function()");
			// The chart data is an array holding one series, and that series is a list of [label,
			// value] pairs, one per slice, which is why the first slice opens with three brackets.
			out.println("{var plot1 = $.jqplot('holder',");
			out.println("[[['"+passed+" : Passed Test Cases',"+passed+"],");
			out.println("['"+failed+" : Failed Test Cases',"+failed+"],");
			// This overload has no skipped parameter, so the skipped slice is written with value 0
			// and a label of 0.
			out.println("['0 : Skipped Test Cases'"+",0]]], ");
			out.println(" {gridPadding: {top:0,             bottom:0,             left:0,            right:0        },");
			out.println("seriesDefaults:{            renderer:$.jqplot.PieRenderer,   ");
			out.println(" trendline:{                show:false            },  ");
			// The colours are taken in slice order, so the first belongs to passed, the second to
			// failed and the third to skipped.
			out.println("rendererOptions: {                padding: 29,                showDataLabels: true,                dataLabelThreshold:1,                dataLabelNudge: 0,                seriesColors: ['#A2BF2F', '#BF2F2F','#2F69BF']                ,                startAngle:165,                shadowOffset:1,                shadowAlpha:0.02,                sliceMargin:1.2            }        },");
			out.println("grid: { background: '#ffffff'},        legend:{            show:true,            location:'e'        }          });});");
			   
			// On success the writer is flushed and closed here; the catch block closes it only
			// when it was opened before the failure.
			out.flush();	
			out.close();
		}
		catch(Exception e)
		{
			// The error path prints the stack trace, closes the writer when it exists, shows a
			// dialog that blocks until dismissed, logs the message and only then calls
			// IAFProperties.sysExt(0).
			e.printStackTrace();
			if(out!=null)
			{
				out.close();
			}
			JOptionPane.showMessageDialog(null,"Error creating js file for execution reports" );
			logger.error("Error creating js file for execution reports"+e.getMessage());
			IAFProperties.sysExt(0);
		}
		logger.traceExit();
	}
	
	/**
	 * Same pie layout with skipped taken from the argument and a fourth Stopped slice fixed at 0;
	 * for example skipped=3 gives ['3 : Skipped Test Cases',3]. Unlike the other overloads, its
	 * catch block neither prints a stack trace nor logs, and the method does not trace its exit.
	 */
	public static void pieChartWriter(String path, Integer passed, Integer failed, Integer skipped)//for current execution
	{	
			logger.traceEntry();
			File jsFile=null;
			PrintWriter out=null;
			try
			{
				jsFile = new File(path+IAFProperties.FILE_SEPARATOR+"executionReport.js");
				  /* Create the file, if not exists */
				  if(!jsFile.exists())
				  {
					jsFile.createNewFile();
				  }
				  out = new PrintWriter(new FileWriter(jsFile, true), true);
				  
				out.println("$(document).ready(function()");
				out.println("{var plot1 = $.jqplot('holder',");
				out.println("[[['"+passed+" : Passed Test Cases',"+passed+"],");
				out.println("['"+failed+" : Failed Test Cases',"+failed+"],");
				out.println("['"+skipped+" : Skipped Test Cases',"+skipped+"],");
				out.println("['0 : Stopped Test Cases'"+",0]]], ");
				out.println(" {gridPadding: {top:0,             bottom:0,             left:0,            right:0        },");
				out.println("seriesDefaults:{            renderer:$.jqplot.PieRenderer,   ");
				out.println(" trendline:{                show:false            },  ");
				// Four colours are listed for the four slices, with smaller padding and a wider
				// slice margin than the two-count version.
				out.println("rendererOptions: {                padding: 10,                showDataLabels: true,                dataLabelThreshold:1,                dataLabelNudge: 0,                seriesColors: ['#A2BF2F', '#BF2F2F', 'C1BF2F', '#2F69BF']                ,                startAngle:165,                shadowOffset:1,                shadowAlpha:0.02,                sliceMargin:2.5            }        },");
				out.println("grid: { background: '#ffffff'},        legend:{            show:true,            location:'e'        }          });});");
				   
				out.flush();	
				out.close();
			}
			catch(Exception e)
			{
				if(out!=null)
				{
					out.close();
				}
				JOptionPane.showMessageDialog(null,"Error creating js file for execution reports" );
				IAFProperties.sysExt(0);
			}
	}
	/**
	 * Builds one bar group per execution, where index i of passed and failed holds the counts for
	 * execution i+1, and adds a skipped series of zeros. failed must be at least as long as
	 * passed; a shorter array throws ArrayIndexOutOfBoundsException inside the try and ends in the
	 * catch and its dialog. Each element is written raw into the script, so text that is not a
	 * number becomes a JavaScript expression.
	 */
	public static void barChartWriter(String path,String passed[],String failed[])//complete test execution reports
	{	
		logger.traceEntry();
		File jsFile=null;
		PrintWriter out=null;
		try
		{
			jsFile = new File(path+IAFProperties.FILE_SEPARATOR+"completeTestReports.js");
			// Deleting and recreating leaves an empty file before the append-mode writer opens, so
			// the script holds only this call's output despite the true append flag.
			if (jsFile.exists())
			{
				jsFile.delete();
			}
			jsFile.createNewFile();
			out = new PrintWriter(new FileWriter(jsFile, true), true);
			
			out.println("$(document).ready(function(){");
			
			// The three data arrays and the tick array are built side by side as JavaScript
			// declarations and closed with "];" after the loop.
			String passedValues="var s1 = [";
			String failedValues="var s2 = [";
			String skippedValues="var s3 = [";
			String totGraphReqd="var ticks = [";
			
			for(int i=0;i<passed.length;i++)
			{
				// The last element gets no trailing comma; for passed {"5","7"} and failed
				// {"1","0"} the loop yields var s1 = [5,7];, var s2 = [1,0];, var s3 = [0,0]; and
				// var ticks = [1,2];. An empty passed array gives empty declarations such as var
				// s1 = [];.
				if((i+1)==passed.length)
				{
					passedValues=passedValues+passed[i];
					failedValues=failedValues+failed[i];
					skippedValues=skippedValues+"0";
					totGraphReqd=totGraphReqd+(i+1);
				}
				else
				{
					passedValues=passedValues+passed[i]+",";
					failedValues=failedValues+failed[i]+",";
					skippedValues=skippedValues+"0,";
					totGraphReqd=totGraphReqd+(i+1)+",";
				}
			}
			passedValues=passedValues+"];";
			failedValues=failedValues+"];";
			skippedValues=skippedValues+"];";
			totGraphReqd=totGraphReqd+"];";
			out.println(passedValues);
			out.println(failedValues);
			out.println(skippedValues);
			out.println(totGraphReqd);
		    // The series order s1, s2, s3 matches the three labels and the three seriesColors
		    // written below.
		    out.println("plot2 = $.jqplot('chart', [s1, s2,s3], {animate:true,");
		    out.println("seriesDefaults: { renderer:$.jqplot.BarRenderer, pointLabels: { show: true  } },");
		    out.println("series: [ { label: 'Passed Test Cases'  }, { label: 'Failed Test Cases'  }, { label: 'Skipped Test Cases'   }  ],");
		    // CategoryAxisRenderer uses the ticks array as the x-axis labels, so executions are
		    // labelled 1, 2, 3 and so on by position in the arrays.
		    out.println("axes: { xaxis: {label: 'Executions', renderer: $.jqplot.CategoryAxisRenderer,");
		    out.println("rendererOptions:{ varyBarColor : true },  ticks: ticks   },yaxis:{label: 'Test Cases'} },");
		    out.println("grid: { background: '#ffffff',    drawGridLines: true,   gridLineColor: '#cccccc',   borderColor: '#cccccc',");
		    out.println("borderWidth: 0.5,  shadow: true,  shadowOffset: 1,  shadowWidth: 0.2,  shadowDepth: 0.2 },");
		    out.println("legend: { show: true, placement: 'outsideGrid',  location:'e' },");
		    out.println("seriesColors: [ \"#A2BF2F\", \"#BF2F2F\", \"#2F69BF\"],"); 
		    out.println("highlighter: {show: true}");
		    out.println("});");
		    out.println("$('chart').height($('#ParentElement').height() * 0.96);");
		    out.println("$('chart').width($('#ParentElement').width() * 0.96);");
		    out.println("});");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(out!=null)
			{
				out.close();
			}
			JOptionPane.showMessageDialog(null,"Error creating js file for complete test reports" );
			logger.error("Error creating js file for complete test reports "+e.getMessage());
			IAFProperties.sysExt(0);
		}
	}
	
	/**
	 * Writes a four-slice pie with every category supplied by the caller; passed=8, failed=2,
	 * skipped=1 and stopped=1 give slices labelled and sized 8, 2, 1 and 1 in that order, coloured
	 * by the four entries in seriesColors.
	 */
	public static void pieChartWriter(String path,Integer passed,Integer failed,Integer skipped,Integer stopped)
	{	
		logger.traceEntry();
		File jsFile=null;
		PrintWriter out=null;
		try
		{
			// Same executionReport.js target and append-mode opening as the other pie overloads,
			// so earlier text in the file is kept.
			jsFile = new File(path+IAFProperties.FILE_SEPARATOR+"executionReport.js");
			  /* Create the file, if not exists */
			  if(!jsFile.exists())
			  {
				jsFile.createNewFile();
			  }
			  out = new PrintWriter(new FileWriter(jsFile, true), true);
			  
			out.println("$(document).ready(function()");
			out.println("{var plot1 = $.jqplot('holder',");
			out.println("[[['"+passed+" : Passed Test Cases',"+passed+"],");
			out.println("['"+failed+" : Failed Test Cases',"+failed+"],");
			out.println("['"+skipped+" : Skipped Test Cases',"+skipped+"],");
			out.println("['"+stopped+" : Stopped Test Cases',"+stopped+"]]],");
			out.println(" {gridPadding: {top:0,             bottom:0,             left:0,            right:0        },");
			out.println("seriesDefaults:{            renderer:$.jqplot.PieRenderer,   ");
			out.println(" trendline:{                show:false            },  ");
			out.println("rendererOptions: {                padding: 10,                showDataLabels: true,                dataLabelThreshold:1,                dataLabelNudge: 0,                seriesColors: ['#A2BF2F', '#BF2F2F', '#C1BF2F', '#2F69BF']                ,                startAngle:165,                shadowOffset:1,                shadowAlpha:0.02,                sliceMargin:2.5            }        },");
			out.println("grid: { background: '#ffffff'},        legend:{            show:true,            location:'e'        }          });});");
			   
			out.flush();	
			out.close();
		}
		catch(Exception e)
		{
			if(out!=null)
			{
				out.close();
			}
			JOptionPane.showMessageDialog(null,"Error creating js file for execution reports" );
			logger.error("Error creating js file for execution reports",e.getMessage());
			IAFProperties.sysExt(0);
		}
		logger.traceExit();
	}
	/**
	 * Like the three-array version, but the third series comes from skipped and a fourth array of
	 * zeros is built with one entry per execution. failed and skipped must each be at least as
	 * long as passed. For passed {"4"}, failed {"2"} and skipped {"1"} the output is var s1 =
	 * [4];, var s2 = [2];, var s3 = [1];, var s4 = [0]; and var ticks = [1];.
	 */
	public static void barChartWriter(String path,String passed[],String failed[],String skipped[])
	{	
		logger.traceEntry();
		File jsFile=null;
		PrintWriter out=null;
		try
		{
			jsFile = new File(path+IAFProperties.FILE_SEPARATOR+"completeTestReports.js");
			if (jsFile.exists())
			{
				jsFile.delete();
			}
			jsFile.createNewFile();
			out = new PrintWriter(new FileWriter(jsFile, true), true);
			
			out.println("$(document).ready(function(){");
			
			String passedValues="var s1 = [";
			String failedValues="var s2 = [";
			String skippedValues="var s3 = [";
			String stoppedValues="var s4 = [";
			String totGraphReqd="var ticks = [";
			
			// The loop length comes from passed alone, so extra elements in the other arrays are
			// never read.
			for(int i=0;i<passed.length;i++)
			{
				if((i+1)==passed.length)
				{
					passedValues=passedValues+passed[i];
					failedValues=failedValues+failed[i];
					skippedValues=skippedValues+skipped[i];
					stoppedValues=stoppedValues+"0";
					totGraphReqd=totGraphReqd+(i+1);
				}
				else
				{
					passedValues=passedValues+passed[i]+",";
					failedValues=failedValues+failed[i]+",";
					skippedValues=skippedValues+skipped[i]+",";
					stoppedValues=stoppedValues+"0,";
					totGraphReqd=totGraphReqd+(i+1)+",";
				}
			}
			passedValues=passedValues+"];";
			failedValues=failedValues+"];";
			skippedValues=skippedValues+"];";
			stoppedValues=stoppedValues+"];";
			totGraphReqd=totGraphReqd+"];";
			out.println(passedValues);
			out.println(failedValues);
			out.println(skippedValues);
			out.println(stoppedValues);
			out.println(totGraphReqd);
		    // The chart plots the three series s1, s2 and s3 in the order of the three labels on
		    // the next lines.
		    out.println("plot2 = $.jqplot('chart', [s1, s2, s3], {animate:true,");
		    out.println("seriesDefaults: { renderer:$.jqplot.BarRenderer, pointLabels: { show: true  } },");
		    out.println("series: [ { label: 'Passed Test Cases'  }, { label: 'Failed Test Cases'  }, { label: 'Skipped Test Cases'  }  ],");
		    out.println("axes: { xaxis: {label: 'Executions', renderer: $.jqplot.CategoryAxisRenderer,");
		    out.println("rendererOptions:{ varyBarColor : true },  ticks: ticks   },yaxis:{label: 'Test Cases'} },");
		    out.println("grid: { background: '#ffffff',    drawGridLines: true,   gridLineColor: '#cccccc',   borderColor: '#cccccc',");
		    out.println("borderWidth: 0.5,  shadow: true,  shadowOffset: 1,  shadowWidth: 0.2,  shadowDepth: 0.2 },");
		    out.println("legend: { show: true, placement: 'outsideGrid',  location:'e' },");
		    out.println("seriesColors: [ \"#A2BF2F\", \"#BF2F2F\", \"C1BF2F\"],"); 
		    out.println("highlighter: {show: true}");
		    out.println("});");
		    out.println("$('chart').height($('#ParentElement').height() * 0.96);");
		    out.println("$('chart').width($('#ParentElement').width() * 0.96);");
		    out.println("});");
		    
		}
		catch(Exception e)
		{
			if(out!=null)
			{
				out.close();
			}
			JOptionPane.showMessageDialog(null,"Error creating js file for complete test reports" );
			logger.error("Error creating js file for complete test reports"+e.getMessage());
			IAFProperties.sysExt(0);
		}
		logger.traceExit();
	}
	/**
	 * Writes a script that builds the chart in the browser from the #CompleteExecReports table,
	 * not from values written here. Columns 4 to 7 give the passed, failed, skipped and stopped
	 * series, and column 1 gives the tick labels. Each count is the text before the dash minus the
	 * one character just in front of it, so a cell "12 - 60%" gives "12", "12-60%" gives "1", and
	 * a cell with no dash gives an empty string. The counts are compared as numbers, and ymax++
	 * puts one unit of headroom above the largest, so a largest 12 sets the y axis to 0..13.
	 * #chart is emptied before plotting, so calling drawChart again redraws instead of stacking a
	 * second chart.
	 */
	public static void barChartWriter(String path,String passed[],String failed[],String skipped[],String stopped[])
	{	
		logger.traceEntry();
		File jsFile=null;
		PrintWriter out=null;
		try
		{
			// Uses the same completeTestReports.js name and delete-then-create sequence as the
			// other bar writers, so each call replaces the whole script.
			jsFile = new File(path+IAFProperties.FILE_SEPARATOR+"completeTestReports.js");
			if (jsFile.exists())
			{
				jsFile.delete();
			}
			jsFile.createNewFile();
			// The script is written with a single println whose text carries \r\n breaks, and it
			// ends by registering drawChart with $(document).ready, so the chart is drawn once the
			// page loads. Each column loop stops after five cells by returning false from each, so
			// a table with fewer rows gives shorter series, and the pushed values stay strings
			// even though ymax compares them with Number.
			out = new PrintWriter(new FileWriter(jsFile, true), true);
			
			/* The script reads the first five rows of the report table in the page and draws the bar chart from them */
		    out.println("var drawChart = function(){\r\n\tvar ticks = [];\r\n\tvar s1 = [];\r\n\tvar s2 = [];\r\n\tvar s3 = [];\r\n\tvar s4 = [];\r\n\tvar ymax = 0; // this value is used for setting the max value on Y axis\r\n\t\r\n\tvar i = 0;\r\n\t// passed tests\r\n\t$(\"#CompleteExecReports tbody tr td:nth-child(4)\").each( function(){\r\n\t\t//add item to array\r\n\t\tvar txt = $(this).text().trim();\r\n\t\t\r\n\t\t//console.log(\"txt = \" + txt);\r\n\t\t\r\n\t\ttxt = txt.substring(0, txt.indexOf(\"-\") - 1);\r\n\t\t\r\n\t\t//console.log(\"txt = \" + txt);\r\n\t\t\r\n\t\tif(Number(txt) > ymax){\r\n\t\t\tymax = Number(txt);\r\n\t\t}\r\n\t\t\r\n\t\ts1.push( txt ); \r\n\r\n\t\ti++;\r\n\t\tif(i == 5){\r\n\t\t\treturn false;\r\n\t\t}\r\n\t});\t\t\r\n\t\r\n\ti = 0;\r\n\t// failed tests\r\n\t$(\"#CompleteExecReports tbody tr td:nth-child(5)\").each( function(){\r\n\t\t//add item to array\r\n\t\tvar txt = $(this).text().trim();\r\n\t\t\r\n\t\t//console.log(\"txt = \" + txt);\r\n\t\t\r\n\t\ttxt = txt.substring(0, txt.indexOf(\"-\") - 1);\r\n\t\t\r\n\t\t//console.log(\"txt = \" + txt);\r\n\t\t\r\n\t\tif(Number(txt) > ymax){\r\n\t\t\tymax = Number(txt);\r\n\t\t}\r\n\t\t\r\n\t\ts2.push( txt ); \r\n\r\n\t\ti++;\r\n\t\tif(i == 5){\r\n\t\t\treturn false;\r\n\t\t}\r\n\t});\t\r\n\t\r\n\ti = 0;\r\n\t// skipped tests\r\n\t$(\"#CompleteExecReports tbody tr td:nth-child(6)\").each( function(){\r\n\t\t//add item to array\r\n\t\tvar txt = $(this).text().trim();\r\n\t\t\r\n\t\t//console.log(\"txt = \" + txt);\r\n\t\t\r\n\t\ttxt = txt.substring(0, txt.indexOf(\"-\") - 1);\r\n\t\t\r\n\t\t//console.log(\"txt = \" + txt);\r\n\t\t\r\n\t\tif(Number(txt) > ymax){\r\n\t\t\tymax = Number(txt);\r\n\t\t}\r\n\t\t\r\n\t\ts3.push( txt ); \r\n\r\n\t\ti++;\r\n\t\tif(i == 5){\r\n\t\t\treturn false;\r\n\t\t}\r\n\t});\r\n\t\r\n\ti = 0;\r\n\t// Stopped tests\r\n\t$(\"#CompleteExecReports tbody tr td:nth-child(7)\").each( function(){\r\n\t\t//add item to array\r\n\t\tvar txt = $(this).text().trim();\r\n\t\t\r\n\t\t//console.log(\"txt = \" + txt);\r\n\t\t\r\n\t\ttxt = txt.substring(0, txt.indexOf(\"-\") - 1);\r\n\t\t\r\n\t\t//console.log(\"txt = \" + txt);\r\n\t\t\r\n\t\tif(Number(txt) > ymax){\r\n\t\t\tymax = Number(txt);\r\n\t\t}\r\n\t\t\r\n\t\ts4.push( txt ); \r\n\r\n\t\ti++;\r\n\t\tif(i == 5){\r\n\t\t\treturn false;\r\n\t\t}\r\n\t});\t\r\n\t\r\n\t\r\n\ti = 0;\r\n\t// ticks for X axis\r\n\t$(\"#CompleteExecReports tbody tr td:nth-child(1)\").each( function(){\r\n\t\t//add item to array\r\n\t\tvar txt = $(this).text().trim();\r\n\t\t\r\n\t\t//console.log(\"txt = \" + txt);\r\n\t\t\r\n\t\t//txt = txt.substring(0, txt.indexOf(\"-\") - 1);\r\n\t\t\r\n\t\t//console.log(\"txt = \" + txt);\r\n\t\t\r\n\t\tticks.push( txt ); \r\n\r\n\t\ti++;\r\n\t\tif(i == 5){\r\n\t\t\treturn false;\r\n\t\t}\r\n\t});\t\r\n\t\r\n\tymax++;\r\n\t\r\n\tconsole.log(\"s1 = \" + s1);\r\n\tconsole.log(\"s2 = \" + s2);\r\n\tconsole.log(\"s3 = \" + s3);\r\n\tconsole.log(\"s4 = \" + s4);\r\n\t\r\n\tjQuery(\"#chart\").html('');\r\n\t\r\n\tplot2 = $.jqplot('chart', [s1, s2, s3, s4], \r\n\t\t\t\t\t\t{\tanimate:true,\r\n\t\t\t\t\t\t\tseriesDefaults: { renderer:$.jqplot.BarRenderer, pointLabels: { show: true  } },\r\n\t\t\t\t\t\t\tseries: [ \t{ label: 'Passed Test Cases'  }, \r\n\t\t\t\t\t\t\t\t\t\t{ label: 'Failed Test Cases'  }, \r\n\t\t\t\t\t\t\t\t\t\t{ label: 'Skipped Test Cases'  }, \r\n\t\t\t\t\t\t\t\t\t\t{ label: 'Stopped Test Cases'  }  ],\r\n\t\t\t\t\t\t\taxes: \t{\txaxis: {\tlabel: 'Executions', \r\n\t\t\t\t\t\t\t\t\t\t\t\trenderer: $.jqplot.CategoryAxisRenderer,\r\n\t\t\t\t\t\t\t\t\t\t\t\trendererOptions:{ varyBarColor : true },  \r\n\t\t\t\t\t\t\t\t\t\t\t\tticks: ticks},\r\n\t\t\t\t\t\t\t\t\t\tyaxis:{label: 'Test Cases', showTicks: false, min: 0, max: ymax} },\r\n\t\t\t\t\t\t\tgrid: \t{ \tbackground: '#ffffff',    \r\n\t\t\t\t\t\t\t\t\t\tdrawGridLines: true,   \r\n\t\t\t\t\t\t\t\t\t\tgridLineColor: '#cccccc',   \r\n\t\t\t\t\t\t\t\t\t\tborderColor: '#cccccc',\r\n\t\t\t\t\t\t\t\t\t\tborderWidth: 0.5,  \r\n\t\t\t\t\t\t\t\t\t\tshadow: true,  \r\n\t\t\t\t\t\t\t\t\t\tshadowOffset: 1,  \r\n\t\t\t\t\t\t\t\t\t\tshadowWidth: 0.2,  \r\n\t\t\t\t\t\t\t\t\t\tshadowDepth: 0.2 },\r\n\t\t\t\t\t\t\tlegend: { \tshow: true, \r\n\t\t\t\t\t\t\t\t\t\tplacement: 'outsideGrid',  \r\n\t\t\t\t\t\t\t\t\t\tlocation:'e' },\r\n\t\t\t\t\t\t\tseriesColors: [ \"#A2BF2F\", \"#BF2F2F\", \"#C1BF2F\", \"#2F69BF\"],\r\n\t\t\t\t\t\t\thighlighter: {show: true}\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t);\r\n\t\t\t\t\r\n\t$('chart').height($('#ParentElement').height() * 0.96);\r\n\t$('chart').width($('#ParentElement').width() * 0.96);\r\n\t\r\n\t//console.log(\"chart drawn\");\r\n}\r\n\r\n$(document).ready(drawChart);");
		}
		catch(Exception e)
		{
			// The error path closes the writer if open, shows the dialog, logs the message and
			// calls IAFProperties.sysExt(0), without printing a stack trace.
			if(out!=null)
			{
				out.close();
			}
			JOptionPane.showMessageDialog(null,"Error creating js file for complete test reports" );
			logger.error("Error creating js file for complete test reports"+e.getMessage());
			IAFProperties.sysExt(0);
		}
		logger.traceExit();
	}
	
}
