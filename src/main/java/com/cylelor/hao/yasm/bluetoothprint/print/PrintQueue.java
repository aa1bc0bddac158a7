/*
 * Holds one shared print controller that sends label and receipt jobs to a Bluetooth printer over
 * one of three paths, chosen by the stored printer name and address in AppInfo. Raw byte arrays go
 * through a FIFO queue into BtService. Printers whose name starts with "RG-" get regoPrinter page
 * commands, addressed by a connection handle kept in myState. All other printers get TSC label
 * commands through FuctionActivity.myBinder. Callers must first call getQueue, which supplies the
 * context and builds the printer object. printXp then runs connectBT, which connects and on
 * success draws the label through printQR; printXpQrcode follows the same route through
 * printQRCode.
 */
package com.cylelor.hao.yasm.bluetoothprint.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.cylelor.hao.yasm.FuctionActivity;
import com.cylelor.hao.yasm.R;
import com.cylelor.hao.yasm.bluetoothprint.base.AppInfo;
import com.cylelor.hao.yasm.bluetoothprint.bt.BtService;
import com.cylelor.yasm.utils.QRCodeUtil;
import rego.printlib.export.preDefiniation;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.BitmapProcess;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterTSC;

import rego.printlib.export.regoPrinter;

public class PrintQueue {
	// 链接蓝牙时用
	public boolean mBconnect = false;

	/**
	 * Created by the first getQueue call; only this class assigns it, at that one place.
	 */
	private static PrintQueue mInstance;
	/**
	 * Keeps the first non-null context given to getQueue, and later contexts are ignored. It
	 * supplies resources, toasts, BtService and regoPrinter.
	 */
	private static Context mContext;
	/**
	 * Built lazily by add. print removes each entry once it has been written, so entries still
	 * here are waiting for a connection.
	 */
	private ArrayList<byte[]> mQueue;// 要打印的内容队列
	/**
	 * The adapter and BtService are both created on demand by every sending method and set to null
	 * by disconnect, so the next send builds fresh ones.
	 */
	private BluetoothAdapter mAdapter;
	private BtService mBtService;

    /**
     * Replaced by a new regoPrinter on every getQueue call, while myState keeps the old handle.
     */
    private regoPrinter printer;



    //打印传输模式,通过setPrintway设置: 0:TM_NONE 1:V1传输 其他:V2灰模式传输
    private preDefiniation.TransferMode printmode = preDefiniation.TransferMode.TM_NONE;

    //每次调用printer对象都需要传入当前state, 连接设备时由CON_ConnectDevices的返回值设置
    private int myState=0;

    public void setPrintway(int printway) {
        // Any value other than 0 or 1 selects V2, so setPrintway(2) and setPrintway(-5) behave the
        // same.
        printmode=printway==0? preDefiniation.TransferMode.TM_NONE : printway==1?preDefiniation.TransferMode.TM_DT_V1: preDefiniation.TransferMode.TM_DT_V2;
    }

    /**
     * Returns the enum's own value, not the int that was passed in, so after setPrintway(7) this
     * reports TM_DT_V2's value.
     */
    public int getPrintway() {
        return printmode.getValue();
    }

    public  regoPrinter getObject(){ return this.printer;}

    public void setState(int state){this.myState=state;}

    public int getState(){return this.myState;}

    public void setObject() {this.printer=new regoPrinter(mContext);}


	private PrintQueue() {

	}

	/**
	 * Lazy singleton accessor. Because setObject runs on every call, a regoPrinter obtained
	 * earlier through getObject is no longer the one that printQR uses.
	 */
	public static PrintQueue getQueue(Context context) {
		if (mInstance == null) {
			mInstance = new PrintQueue();
		}
		if (mContext == null) {
			mContext = context;
		}
        mInstance.setObject();

		return mInstance;
	}

	/**
	 * A null argument adds nothing but still triggers print, so add(null) can be used to flush
	 * whatever is already queued.
	 */
	public synchronized void add(byte[] data) {
		if (mQueue == null) {
			mQueue = new ArrayList<byte[]>();
		}
		if (data != null) {
			mQueue.add(data);
		}
		print();
	}

	public synchronized void add(ArrayList<byte[]> data) {
		if (mQueue == null) {
			mQueue = new ArrayList<byte[]>();
		}
		if (data != null) {
			mQueue.addAll(data);
		}
		print();
	}

	/**
	 * Sends only when the queue is non-empty. If BtService is not in state 3 and an address is
	 * stored, it starts a connection and returns with everything left in the queue. If no address
	 * is stored, it writes anyway.
	 */
	public synchronized void print() {
		try {
			if (mQueue != null && mQueue.size() > 0) {
				if (mAdapter == null)
					mAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBtService == null) {
					mBtService = new BtService(mContext);
				}
				// 3: 已连接
				if (mBtService.getState() != 3
						&& !TextUtils.isEmpty(AppInfo.btAddress)) {
					BluetoothDevice device = mAdapter
							.getRemoteDevice(AppInfo.btAddress);
					mBtService.connect(device);
				} else {
					// Writes the head entry before removing it, so order is kept. If write throws,
					// that entry and the ones after it stay queued for the next call.
					while (mQueue.size() > 0) {
						mBtService.write(mQueue.get(0));
						mQueue.remove(0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when BtService is not in state 3 and an address is stored. In that case connectBT
	 * connects and then prints; otherwise nothing is printed.
	 */
	public synchronized void printXp(String content,String star_name,int clife,int num){
		try {
			if (mAdapter == null)
				mAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBtService == null) {
				mBtService = new BtService(mContext);
			}
			if (mBtService.getState() != 3
					&& !TextUtils.isEmpty(AppInfo.btAddress)) {
				connectBT(content,star_name,clife,num);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same gate as printXp, but it leads to the two-argument connectBT and so to printQRCode.
	 */
	public synchronized void printXpQrcode(String content,int clife){
		try {
			if (mAdapter == null)
				mAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBtService == null) {
				mBtService = new BtService(mContext);
			}
			if (mBtService.getState() != 3
					&& !TextUtils.isEmpty(AppInfo.btAddress)) {
				connectBT(content,clife);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the service and drops both references, so the next send or tryConnect creates a new
	 * BtService and looks up the adapter again.
	 */
	public void disconnect() {
		try {
			if (mBtService != null) {
				mBtService.stop();
				mBtService = null;
			}
			if (mAdapter != null) {
				mAdapter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Connects to the stored address without sending anything. The outer address check skips all
     * setup when no printer has been chosen.
     */
    public void tryConnect(){
        try {
            if (!TextUtils.isEmpty(AppInfo.btAddress)) {
                if (mAdapter == null) {
                    mAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                // getDefaultAdapter returns null on a device without Bluetooth; returning here
                // keeps getRemoteDevice from being reached.
                if (mAdapter == null) {
                    return;
                }
                if (mBtService == null) {
                    mBtService = new BtService(mContext);
                }
                if (mBtService.getState() != 3
                        && !TextUtils.isEmpty(AppInfo.btAddress)) {
                    BluetoothDevice device = mAdapter
                            .getRemoteDevice(AppInfo.btAddress);
                    mBtService.connect(device);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

	/**
	 * Sends one array directly, without the queue. When a connection has to be started first, the
	 * data is not kept and this call only begins connecting.
	 */
	public void write(byte[] data) {
		try {
			if (data != null && data.length > 0) {
				if (mAdapter == null)
					mAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBtService == null) {
					mBtService = new BtService(mContext);
				}
				if (mBtService.getState() != 3
						&& !TextUtils.isEmpty(AppInfo.btAddress)) {
					BluetoothDevice device = mAdapter
							.getRemoteDevice(AppInfo.btAddress);
					mBtService.connect(device);
				} else {
					mBtService.write(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




    /**
     * Draws the QR label for a scanned code on the printer named in AppInfo.btName. The two RG
     * models use regoPrinter commands and the rest use TSC commands. clife selects the layout: 0
     * gives the tall 500x700 page, and any other value gives the wide 700x500 one. num sets the
     * number of copies.
     */
    private void printQR(final String multalifestarRq,final String star_info,final int clife,int num){
        Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hbll);
        // Scales the logo to a width of 250 before any branch draws it; the 250 width passed to
        // DRAW_PrintPicture matches this.
        Bitmap scaledLogo = BitmapProcess.compressBmpByYourWidth(logo, 250);
        if(AppInfo.btName.equalsIgnoreCase("RG-MTP80B")){
            // A state of 0 means no handle yet. connect stores a positive handle and then calls
            // this method again, so the second pass takes the printing branch.
            if(getState()==0){
                connect(AppInfo.btName,multalifestarRq,star_info,clife,num);
            }else{
                // Each copy is a complete page from start to end, followed by one raw byte sent
                // after the page.
                for (int copy=0;copy<num;copy++) {
                    getObject().CON_PageStart(getState(), false, 0, 0);
                    getObject().ASCII_CtrlReset(getState());
                    getObject().ASCII_CtrlFeedLines(getState(), 3);
                    getObject().ASCII_CtrlAlignType(getState(), preDefiniation.AlignType.AT_CENTER.getValue());
                    getObject().DRAW_PrintPicture(getState(), scaledLogo, 160, 40, 250, 50);
                    getObject().ASCII_CtrlAlignType(getState(), preDefiniation.AlignType.AT_LEFT.getValue());
                    getObject().ASCII_CtrlFeedLines(getState(), 1);
                    getObject().CPCL_Print2DBarcode(getState(), preDefiniation.BarcodeType.BT_QRcode.getValue(), 160, 120, 2, 2, 6, multalifestarRq, "gb2312"); // 打印二维码
                    // This model always ends the page with TM_NONE, ignoring setPrintway, unlike
                    // the MLP80A branches below.
                    getObject().CON_PageEnd(getState(), preDefiniation.TransferMode.TM_NONE.getValue());
                    getObject().ASCII_PrintBuffer(getState(), new byte[]{0x0c}, 1);
                }
            }
        }else if(AppInfo.btName.equalsIgnoreCase("RG-MLP80A")){
            if(getState()==0){
                connect(AppInfo.btName,multalifestarRq,star_info,clife,num);
            }else {
                if(clife==0){
                    for (int copy = 0; copy < num; copy++) {
                        getObject().CPCL_PageStart(getState(), 500, 700, 0, 1);
                        getObject().CON_PageStart(getState(), true, 400, 80);

                        getObject().DRAW_PrintPicture(getState(), scaledLogo, 160, 40, 250, 50);
                        getObject().CPCL_Print2DBarcode(getState(), preDefiniation.BarcodeType.BT_QRcode.getValue(), 160, 120, 2, 2, 6, multalifestarRq, "gb2312"); // 打印二维码
                        getObject().CPCL_PrintString(getState(), 190, 380, 0, 0, 0, 24,"药安食美扫一扫","gb2312");
                        if(multalifestarRq.contains("lzsm:")){
                            // split takes only the text between the first "lzsm:" and any later
                            // one. With 40 characters, the two lines hold 28 and 12; 28 or fewer
                            // all go on the first.
                            String code = multalifestarRq.split("lzsm:", -1)[1];
                            int cut = Math.min(28, code.length());
                            getObject().CPCL_PrintString(getState(), 110, 420, 0, 0, 0, 16, code.substring(0,cut),"gb2312");
                            getObject().CPCL_PrintString(getState(), 110, 450, 0, 0, 0, 16, "         "+code.substring(cut),"gb2312");
                        }
                        getObject().CPCL_PrintString(getState(), 250, 480, 0, 0, 0, 24,star_info,"gb2312");
                        // Ends the page with the transfer mode chosen through setPrintway.
                        getObject().CON_PageEnd(getState(), getPrintway());
                    }
                }else{
                    for (int copy = 0; copy < num; copy++) {
                        getObject().CPCL_PageStart(getState(), 700, 500, 0, 1);
                        getObject().CON_PageStart(getState(), true, 550, 50);
                        getObject().DRAW_PrintPicture(getState(), scaledLogo, 150, 10, 250, 50);
                        getObject().CPCL_Print2DBarcode(getState(), preDefiniation.BarcodeType.BT_QRcode.getValue(), 60, 90, 2, 2, 6, multalifestarRq, "gb2312"); // 打印二维码
                        getObject().CPCL_PrintString(getState(), 350, 120, 0, 0, 0, 24,"药安食美扫一扫","gb2312");
                        if(multalifestarRq.contains("lzsm:")){
                            // Splits at 14 and 28 into three lines, so 40 characters print as 14,
                            // 14 and 12. Fewer characters fill the lines in turn.
                            String code = multalifestarRq.split("lzsm:", -1)[1];
                            int cut = Math.min(14, code.length()), end = Math.min(28, code.length());
                            getObject().CPCL_PrintString(getState(), 350, 170, 0, 0, 0, 24, code.substring(0,cut),"gb2312");
                            getObject().CPCL_PrintString(getState(), 350, 200, 0, 0, 0, 24, code.substring(cut,end),"gb2312");
                            getObject().CPCL_PrintString(getState(), 350, 230, 0, 0, 0, 24, code.substring(end),"gb2312");

                        }
                        getObject().CPCL_PrintString(getState(), 350, 280, 0, 0, 0, 24,star_info,"gb2312");
                        getObject().CON_PageEnd(getState(), getPrintway());
                    }
                }
            }
        }else {
            // Every other printer name goes through the binder. The command list is built only
            // when the binder calls processDataBeforeSend, and the result toasts come from its
            // callbacks.
            FuctionActivity.myBinder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    Toast.makeText(mContext, mContext.getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {
                    Toast.makeText(mContext, mContext.getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> list = new ArrayList<byte[]>();
                    // Sets a 2 mm gap between labels and clears the image buffer before anything
                    // is drawn; the label size goes first (index 0), as CLS clears a buffer of that size.
                    list.add(DataForSendToPrinterTSC.gapBymm(2,0));
                    list.add(DataForSendToPrinterTSC.cls());
                    // Direction is fixed at 0 here, and the layout change comes from swapping the
                    // label size in the clife branches below.
                    list.add(DataForSendToPrinterTSC.direction(0));
                    if(clife==0){
                        list.add(0, DataForSendToPrinterTSC.sizeBymm(50,70));
                        list.add(DataForSendToPrinterTSC.bitmap(70, 40, 0, scaledLogo, BitmapToByteData.BmpType.Threshold));
                        Bitmap bmp = QRCodeUtil.createQRCode(multalifestarRq, 300);
                        list.add(DataForSendToPrinterTSC.bitmap(70, 140, 0, bmp, BitmapToByteData.BmpType.Threshold));
                        list.add(DataForSendToPrinterTSC.text(150, 410, "TSS16.BF2", 0, 1, 1,"药安食美扫一扫"));
                        if(multalifestarRq.contains("lzsm:")){
                            // Same 28-character split as the regoPrinter layout.
                            String code = multalifestarRq.split("lzsm:", -1)[1];
                            int cut = Math.min(28, code.length());
                            list.add(DataForSendToPrinterTSC.text(10, 440, "TSS24.BF2", 0, 1, 1,"  "+code.substring(0,cut)));
                            list.add(DataForSendToPrinterTSC.text(10, 465, "TSS24.BF2", 0, 1, 1,"         "+code.substring(cut)));

                        }
                        list.add(DataForSendToPrinterTSC.text(150, 490, "TSS24.BF2", 0, 1, 1,star_info));
                    }else{
                        // Wide layout: a 70x50 mm label, with the QR on the left and the text
                        // column at x=350.
                        list.add(0, DataForSendToPrinterTSC.sizeBymm(70,50));
                        list.add(DataForSendToPrinterTSC.bitmap(150, 40, 0, scaledLogo, BitmapToByteData.BmpType.Threshold));
                        Bitmap bmp = QRCodeUtil.createQRCode(multalifestarRq, 300);
                        list.add(DataForSendToPrinterTSC.bitmap(60, 120, 0, bmp, BitmapToByteData.BmpType.Threshold));
                        list.add(DataForSendToPrinterTSC.text(350, 150, "TSS24.BF2", 0, 1, 1,"药安食美扫一扫"));
                        if(multalifestarRq.contains("lzsm:")){
                            // Same 14/28 split as the regoPrinter wide layout.
                            String code = multalifestarRq.split("lzsm:", -1)[1];
                            int cut = Math.min(14, code.length()), end = Math.min(28, code.length());
                            list.add(DataForSendToPrinterTSC.text(350, 200, "TSS24.BF2", 0, 1, 1,""+code.substring(0,cut)));
                            list.add(DataForSendToPrinterTSC.text(350, 240, "TSS24.BF2", 0, 1, 1,""+code.substring(cut,end)));
                            list.add(DataForSendToPrinterTSC.text(350, 280, "TSS24.BF2", 0, 1, 1,""+code.substring(end)));

                        }
                        list.add(DataForSendToPrinterTSC.text(350, 320, "TSS24.BF2", 0, 1, 1,"      "+star_info));
                    }

                    // Appends num single-copy PRINT commands for the one buffer, so num=3 prints
                    // three identical labels. num=0 sends the layout but prints nothing.
                    for (int i = 0; i < num; i++) {
                        list.add(DataForSendToPrinterTSC.print(1));
                    }
                    return list;
                }
            });
        }
    }

    /**
     * Simpler label for the TSC path only, with no connection check of its own, because connectBT
     * calls it from its success callback. It prints one copy on a fixed 50x70 mm size, and clife
     * is passed straight to the direction command.
     */
    private void printQRCode(final String multalifestarRq,final int clife){
        Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hbscjg);
        Bitmap scaledLogo = BitmapProcess.compressBmpByYourWidth(logo, 250);
        FuctionActivity.myBinder.WriteSendData(new TaskCallback() {
            @Override
            public void OnSucceed() {
                Toast.makeText(mContext, mContext.getString(R.string.send_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnFailed() {
                Toast.makeText(mContext, mContext.getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
            }
        }, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {
                List<byte[]> list = new ArrayList<byte[]>();
                list.add(DataForSendToPrinterTSC.sizeBymm(50,70));
                list.add(DataForSendToPrinterTSC.gapBymm(2,0));
                list.add(DataForSendToPrinterTSC.cls());
                list.add(DataForSendToPrinterTSC.direction(clife));

                list.add(DataForSendToPrinterTSC.bitmap(70, 40, 0, scaledLogo, BitmapToByteData.BmpType.Threshold));
                // Uses the printer's built-in QR command, where printQR renders a bitmap instead.
                list.add(DataForSendToPrinterTSC.qrCode(60, 140, "M", 7, "A", 0, "M2", "S7", multalifestarRq));
                list.add(DataForSendToPrinterTSC.text(150, 410, "TSS16.BF2", 0, 1, 1,"药安食美扫一扫"));
                list.add(DataForSendToPrinterTSC.print(1));
                return list;
            }
        });
    }




    private void printbitmap() {
        final Bitmap demo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.demo);
        //must process bitmap to a suit size , then print
        Bitmap bitmap = BitmapProcess.compressBmpByYourWidth(demo, 150);
        FuctionActivity.myBinder.WriteSendData(new TaskCallback() {
            @Override
            public void OnSucceed() {
                Toast.makeText(mContext, mContext.getString(R.string.send_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnFailed() {
                Toast.makeText(mContext, mContext.getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
            }
        }, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {
                List<byte[]> list = new ArrayList<byte[]>();
                list.add(DataForSendToPrinterTSC.sizeBymm(50, 30));
                list.add(DataForSendToPrinterTSC.gapBymm(2, 0));
                list.add(DataForSendToPrinterTSC.cls());
                list.add(DataForSendToPrinterTSC.bitmap(10, 10, 0, bitmap, BitmapToByteData.BmpType.Threshold));
                list.add(DataForSendToPrinterTSC.print(1));
                return list;
            }
        });
    }



	/**
	 * Connects through the binder before printing the QR-only label. With no stored address, it
	 * shows a failure toast and stops.
	 */
	private void connectBT(final String multalifestarRq,final int clife) {
		final String address = AppInfo.btAddress;
		if (address == null || address.equals("")) {
			Toast.makeText(mContext, mContext.getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
		} else {
			FuctionActivity.myBinder.ConnectBtPort(address, new TaskCallback() {
				@Override
				public void OnSucceed() {
					printQRCode(multalifestarRq,clife);
					Toast.makeText(mContext, mContext.getString(R.string.con_success), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void OnFailed() {
					// Each failure calls connectBT again, so attempts repeat, with a toast each
					// time, until one succeeds.
					connectBT(multalifestarRq,clife);
					Toast.makeText(mContext, mContext.getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
				}
			});

		}
	}
    int index=0;
    /**
     * Toggles the regoPrinter connection. When mBconnect is already true, it closes the device and
     * prints nothing. Otherwise it opens a connection and prints on success.
     */
    public void connect(String address,final String multalifestarRq,final String star_info,final int clife,int num) {
        if (mBconnect) {
            getObject().CON_CloseDevices(getState());
            mBconnect = false;
        } else {

            // A positive return is taken as the handle that every later regoPrinter call receives
            // as state. Zero or below leaves the state unchanged and prints nothing.
            int handle = getObject().CON_ConnectDevices(AppInfo.btName, address, 200);
            if (handle > 0) {
                Toast.makeText(mContext, mContext.getString(R.string.con_success), Toast.LENGTH_SHORT).show();
                System.out.println("state"+handle);
                setState(handle);
                    // setState has already run, so getState is non-zero inside printQR and it
                    // prints instead of calling connect again. mBconnect becomes true only after
                    // printing returns.
                    printQR(multalifestarRq,star_info,clife,num);
                    mBconnect=true;
            } else {
                mBconnect = false;
            }

        }

    }

	/**
	 * Connects and prints the full label, routing by printer name. Names starting with "RG-", in
	 * any case, connect through regoPrinter; all others connect through the binder and print from
	 * its success callback.
	 */
	private void connectBT(final String multalifestarRq,final String star_info,final int clife,final int num) {
		final String address = AppInfo.btAddress;
		if (address == null || address.equals("")) {
			Toast.makeText(mContext, mContext.getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
		} else {
            if(AppInfo.btName.toUpperCase().startsWith("RG-")){
                connect(address,multalifestarRq,star_info,clife,num);
            }else {
                FuctionActivity.myBinder.ConnectBtPort(address, new TaskCallback() {
                    @Override
                    public void OnSucceed() {
                        printQR(multalifestarRq,star_info,clife,num);
                        Toast.makeText(mContext, mContext.getString(R.string.con_success), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void OnFailed() {
                        // As in the two-argument version, each failure retries right away, without
                        // limit.
                        connectBT(multalifestarRq,star_info,clife,num);
                        Toast.makeText(mContext, mContext.getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }


		}
	}


}
