package rego.printlib.printutil;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * To prepare parse the xml file to get those useful commond script file.They are including:
 * <ul><li>printcmd.xml</li>
 * <li>printconf.xml</li>
 * <li>pagecmd.xml</li>
 * </ul>
 *
 */
public class XMLParser {
	public enum ParserType
	{
		PT_COMMAND(0),
		PT_CONFIG(1),
		PT_PAGEMODE(2);
		private int iValue;
		ParserType(int i){
			this.iValue = i;
		}
	}
	private static final String PRINT_CMDFILE = "printcmd.xml";
	private static final String PRINT_CONFFILE = "printconf.xml";
	private static final String PAGE_CMDFILE = "pagecmd.xml";
	private static final String PRT_NODE = "print";
	public ParserType mParserType=ParserType.PT_COMMAND;
	
	public void SetParserType(ParserType type){
		mParserType = type;
	}
	
	/**
	 * Reads the chosen file from the /assets/ resource path. A command under a <print> whose first
	 * attribute matches modelName returns at once. A match under "general" is kept as a fallback,
	 * where a later general match replaces it and a model match overrides it. Returns null if
	 * nothing matches or parsing fails.
	 */
	public String GetXMLText(String modelName,String commandName){
		String text=null;
		String strFile="/assets/";
		switch(mParserType){
		case PT_COMMAND:
			strFile+=PRINT_CMDFILE;
			break;
		case PT_CONFIG:
			strFile+=PRINT_CONFFILE;
			break;
		case PT_PAGEMODE:
			strFile+=PAGE_CMDFILE;
			break;
		}
		try{
        	//获取输入流
        	InputStream xmlStream = getClass().getResourceAsStream(strFile);
            //获取pull解析对象
        	XmlPullParser pullParser = Xml.newPullParser();
        	//设置解析的XML文件编码
        	pullParser.setInput(xmlStream, "UTF-8");
        	//定义结点的基本事件
        	int eventType = pullParser.getEventType();
        	
        	boolean bFinded = false;
        	String nodeAttrValue=null;
        	while (eventType != XmlPullParser.END_DOCUMENT) {
        		switch (eventType) {
	                case XmlPullParser.START_DOCUMENT:  //开始事件
	                	break;
	                case XmlPullParser.START_TAG:   //开始元素事件
	                	String name = pullParser.getName();                 
	                    if (PRT_NODE.equals(name)) {
	                    	// The model is read from attribute 0 by position, so it must be the
	                    	// first attribute of <print>.
	                    	nodeAttrValue = pullParser.getAttributeValue(0);
	                    }
	                    // nodeAttrValue is not reset at END_TAG, so it keeps applying to later
	                    // elements until the next <print>.
	                    if(nodeAttrValue!=null){
	                    	if(nodeAttrValue.equalsIgnoreCase(modelName)){
	                    		if(commandName.equalsIgnoreCase(name)){
	                    			bFinded = true;
	                    			// nextText leaves the parser on the end tag. This break only
	                    			// exits the switch, and bFinded then ends the loop.
	                    			text = pullParser.nextText();
	                    			break;
	                    		}
	                    	}
	                    	else if(nodeAttrValue.equalsIgnoreCase("general")){
	                    		if(commandName.equalsIgnoreCase(name)){
	                    			text = pullParser.nextText();
	                    		}
	                    	}
	                    }
	                    break;
	                case XmlPullParser.END_TAG:     //结束元素事件
	                    name = pullParser.getName();
	                    if (PRT_NODE.equals(name)) {  //判断结束标记
	                    }
	                    break;
        		}
        		if(bFinded){
        			break;
        		}
                eventType = pullParser.next();  //进入下一个元素
        	}
		}
		catch (XmlPullParserException e) {  
			e.printStackTrace();  
        } catch (IOException e) {  
        	e.printStackTrace();  
        }
		return text;
	}
	
	/**
	 * Collects the attribute at position index from every element named nodeName, in document
	 * order. Unlike GetXMLText, the name match is case-sensitive. Returns an empty list if there
	 * is no match or parsing fails.
	 */
	public ArrayList<String> GetXMLAttribute(String nodeName, int index){
		ArrayList<String> attribute = new ArrayList<String>();
		String strFile="/assets/";
		switch(mParserType){
		case PT_COMMAND:
			strFile+=PRINT_CMDFILE;
			break;
		case PT_CONFIG:
			strFile+=PRINT_CONFFILE;
			break;
		case PT_PAGEMODE:
			strFile+=PAGE_CMDFILE;
			break;
		}
		try{
        	//获取输入流
        	InputStream xmlStream = getClass().getResourceAsStream(strFile);
            //获取pull解析对象
        	XmlPullParser pullParser = Xml.newPullParser();
        	//设置解析的XML文件编码
        	pullParser.setInput(xmlStream, "UTF-8");
        	//定义结点的基本事件
        	int eventType = pullParser.getEventType();
        	
        	while (eventType != XmlPullParser.END_DOCUMENT) {
        		switch (eventType) {
	                case XmlPullParser.START_DOCUMENT:  //开始事件
	                	break;
	                case XmlPullParser.START_TAG:   //开始元素事件
	                	String name = pullParser.getName();                 
	                    if(name.equals(nodeName)){
	        				attribute.add(pullParser.getAttributeValue(index));
	        			}
	                    break;
	                case XmlPullParser.END_TAG:     //结束元素事件
	                    name = pullParser.getName();
	                    if (PRT_NODE.equals(name)) {  //判断结束标记
	                    }
	                    break;
        		}
                eventType = pullParser.next();  //进入下一个元素
        	}
		}
		catch (XmlPullParserException e) {  
			e.printStackTrace();  
        } catch (IOException e) {  
        	e.printStackTrace();  
        }
		return attribute;
	}
}
