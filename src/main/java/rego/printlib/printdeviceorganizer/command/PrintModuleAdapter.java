package rego.printlib.printdeviceorganizer.command;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import rego.printlib.printcontentorganizer.graphic.PrintDrawGraphic;
import rego.printlib.printutil.XMLParser;

/**
 * Keeps the connected printers by handle. The table is static: a caller may build a new
 * regoPrinter for each call and go on using the handle it got before.
 */
public class PrintModuleAdapter {
	public static Context mContext;
	/**
	 * The models printconf.xml has a section for.
	 */
	public static ArrayList<String> mSupportPrinters = supportPrinters();
	private static HashMap<Integer, PrintModules> mModules = new HashMap<Integer, PrintModules>();
	private static int mLastHandle = 0;

	private static ArrayList<String> supportPrinters() {
		XMLParser parser = new XMLParser();
		parser.SetParserType(XMLParser.ParserType.PT_CONFIG);
		ArrayList<String> list = parser.GetXMLAttribute("print", 0);
		list.remove("general");
		return list;
	}

	/**
	 * Connects to the device (Bluetooth name or address, "ip:port", a usb name or a /dev path,
	 * optionally followed by ";check") as a printer of the model. The port kind follows from the
	 * device text, so portType is not needed. Returns a handle above 0, or 0 for an unknown model
	 * or a failed connect.
	 */
	public int CreatePrinterModule(String modelName, String devicePath, int portType) {
		boolean supported = false;
		for (String name : mSupportPrinters) {
			supported |= name.equalsIgnoreCase(modelName);
		}
		if (!supported || devicePath == null) {
			return 0;
		}
		PrintModules module = new PrintModules(modelName);
		int ret = module.ConnectDevice(devicePath);
		if (ret != 1) {
			// 2: a network port that did not connect in time, closed so it cannot connect later
			if (ret == 2) {
				module.CloseDevice();
			}
			return 0;
		}
		synchronized (mModules) {
			mModules.put(++mLastHandle, module);
			return mLastHandle;
		}
	}

	/**
	 * Closes the printer and forgets the handle; returns the close result, 0 for an unknown
	 * handle.
	 */
	public int FreePrinterModule(int handle) {
		PrintModules module;
		synchronized (mModules) {
			module = mModules.remove(handle);
		}
		return module == null ? 0 : module.CloseDevice();
	}

	public PrintModules GetPrintModules(int handle) {
		synchronized (mModules) {
			return mModules.get(handle);
		}
	}

	/**
	 * The drawing page of the printer, null until a graphic page is started.
	 */
	public PrintDrawGraphic GetPrintModuleGraphic(int handle) {
		PrintModules module = GetPrintModules(handle);
		return module == null ? null : module.m_graPrint;
	}
}
