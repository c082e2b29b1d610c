/*
 * Persists e-card data as a small XML file of eight named fields under a usercard root and reads
 * it back. writeEcardXml and parseEcardXml share one field order (imei, serial, date, number,
 * bind_email, purchase_time, user_name, phone_num), so array index i names the same field in both.
 * getEcardInfo reads the app-private ecardinfo.dat through parseEcardXml and, when that is
 * incomplete, downloads through EcardUtils instead; either way it returns four entries: number,
 * date, bind email and purchase time.
 */
package com.ralsadex.usercare.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes the locally stored e-card information file.
 */
public class EcardStorage {

    /**
     * write into the consumption of the card number profile
     * @param filename File path
     * @param args each field content of the consumption card
     * @return 是否存储成功
     */
    public static boolean writeEcardXml(String filename, String[] args) {
        // Stays true unless a step below throws; the caller gets only this flag, not the
        // exception.
        boolean result = true;
        // Element order here fixes the index order that parseEcardXml fills, so args[i] must hold
        // the value for tag[i].
        String tag[] = {"imei", "serial", "date", "number", "bind_email", "purchase_time", "user_name", "phone_num"};
        XmlSerializer serializer = Xml.newSerializer();
        FileOutputStream fos = null;
        File file = new File(filename);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening without append truncates, so each write replaces the whole file rather than
            // adding another record.
            fos = new FileOutputStream(file);
            //把xml文件序列化成字节流
            serializer.setOutput(fos, "UTF-8");
            //文件的开头
            serializer.startDocument(null, true);
            serializer.startTag(null, "usercard");
            // args needs at least eight entries; a shorter array throws inside this loop, is
            // caught below and yields false, possibly after part of the document was written.
            for (int i = 0; i < tag.length; i++) {
                serializer.startTag(null, tag[i]);
                serializer.text(args[i]);
                serializer.endTag(null, tag[i]);
            }
            serializer.endTag(null, "usercard");
            //文件的结尾
            serializer.endDocument();
            //再所有的数据全部输入到xml文件内容之后，将缓冲区的内容强制刷新输出
            serializer.flush();
            //关闭流
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    NLog.printStackTrace(e);
                }
            }
        }
        return result;
    }

    /**
     * obtain consumption card number 
     * @param imei IMEI number
     * @return 消费卡数据：卡号、日期、绑定邮箱、购买时间
     */
    public static String[] getEcardInfo(Context context, String imei) {
        //创建/data/data/packagename/ecard文件夹
        String plFilePathStr = "/data/data/" + context.getPackageName() + "/ecard" + "/";
        // Builds the directory path from the package name so the file lives in the app's private
        // data area.
        File plFileDir = new File(plFilePathStr);
        if (!plFileDir.exists())
            plFileDir.mkdirs();

        ///data/data/packagename/ecard/ecardinfo.dat
        String fileName = plFilePathStr + "ecardinfo.dat";
        //读本地xml数据
        String[] imeiString = parseEcardXml(fileName);
        // parseEcardXml always returns eight entries, so the fallback is taken when imei, serial
        // or date is empty, which includes a missing file.
        if (imeiString == null || imeiString.length != 8
                || TextUtils.isEmpty(imeiString[0])
                || TextUtils.isEmpty(imeiString[1])
                || TextUtils.isEmpty(imeiString[2])) {
            //本地读不到时，通过EcardUtils获取消费卡数据
            EcardInfoBean ecard = EcardUtils.downloadEcardInfo(context, imei);
            // When the download yields null, all four entries stay null.
            String[] imeitest = new String[4];
            if (ecard != null) {//获取到数据则取出各字段
                imeitest[0] = ecard.mEcardNumber;
                imeitest[1] = ecard.mCreateDate;
                imeitest[2] = ecard.mBindEmail;
                imeitest[3] = ecard.mPurchaseTime;
            }
            return imeitest;
        } else {//本地读取到xml数据，直接返回剔除唯一识别码后的数据
            String[] result = new String[4];
            try {
                // Reorders stored fields into the download's layout: number (index 3), date (2),
                // bind email (4), purchase time (5); user name and phone are dropped.
                result[0] = imeiString[3];
                result[1] = imeiString[2];
                result[2] = imeiString[4];
                result[3] = imeiString[5];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 读取消费卡信息xml文件，用于判断消费卡号
     * @param filename File path
     * @return 各字段数据
     */
    public static String[] parseEcardXml(String filename) {
        // Starts as eight empty strings, so a missing file or tag yields "" at that index rather
        // than null.
        String[] imeiString = {"", "", "", "", "", "", "", ""};
        InputStream is = null;
        try {
            File file = new File(filename);
            is = new FileInputStream(file);
            //创建xmlpullParser解析器
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");
            //获取当前产生的事件
            int eventType = parser.getEventType();
            String nodeName = "";
            String value = "";
            // Pull loop: START_TAG clears the buffered value, TEXT captures it, END_TAG stores it
            // under the matching index; the usercard root matches no field name and is ignored.
            while (XmlPullParser.END_DOCUMENT != eventType) {
                //获取当前节点的名字
                nodeName = parser.getName();
                //根据不同的事件做不同的操作
                switch (eventType) {
                    case XmlPullParser.START_TAG: //开始节点，即“<”
                        // Clearing here keeps an empty element such as <date/> from inheriting
                        // whitespace text seen between earlier tags.
                        value = "";
                        break;

                    case XmlPullParser.TEXT: //标签内容
                        value = parser.getText();
                        break;

                    case XmlPullParser.END_TAG: //结束节点，即“</>”
                        // Tag names map to fixed indexes matching writeEcardXml's order; if a tag
                        // appears twice, the later value wins.
                        if ("imei".equals(nodeName)) {
                            imeiString[0] = value;
                        }
                        if ("serial".equals(nodeName)) {
                            imeiString[1] = value;
                        }
                        if ("date".equals(nodeName)) {
                            imeiString[2] = value;
                        }
                        if ("number".equals(nodeName)) {
                            imeiString[3] = value;
                        }
                        if ("bind_email".equals(nodeName)) {
                            imeiString[4] = value;
                        }
                        if ("purchase_time".equals(nodeName)) {
                            imeiString[5] = value;
                        }
                        if ("user_name".equals(nodeName)) {
                            imeiString[6] = value;
                        }
                        if ("phone_num".equals(nodeName)) {
                            imeiString[7] = value;
                        }
                        break;
                }
                //用于在切换事件时的事件标记
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            // A missing file returns all empty strings without logging, which makes getEcardInfo
            // fall back to downloading.
            return imeiString;
        } catch (Exception e) {
            e.printStackTrace();
            // Other parse errors return whatever fields were stored before the failure, with the
            // rest left empty.
            return imeiString;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    NLog.printStackTrace(e);
                }
            }
        }
        return imeiString;
    }
}
