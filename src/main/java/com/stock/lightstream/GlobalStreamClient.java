/*
 * Single client for symbols whose first dot-separated segment is "US", the complement of the China
 * client's filter, so each symbol sent to both clients is subscribed once. The constructor always
 * passes server type 1 and creates its own LSClient; getInstance keeps only its first context, url
 * and listener.
 */
package com.stock.lightstream;

import android.content.Context;
import android.util.Log;

import com.soldanor.ls_client.ExtendedTableInfo;
import com.soldanor.ls_client.LSClient;
import com.soldanor.ls_client.SimpleTableInfo;
import com.soldanor.ls_client.SubscrException;

import java.util.ArrayList;

public final class GlobalStreamClient extends BaseStreamClient{
    //静态类与私有构造函数实现本类的单例
    private static GlobalStreamClient instance;

    private GlobalStreamClient(Context context, String url, int type, StreamListener listener) {
        super(context, url, 1, listener);
        client = new LSClient();
    }

    public static synchronized GlobalStreamClient getInstance(Context context, String url,
                                                             StreamListener listener) {
        if (instance == null) {
            instance = new GlobalStreamClient(context, url, 1, listener);
            Log.d("SoldaNorGlobal", "Global Instance is" + instance);
        }
        return instance;
    }

    @Override
    protected final ArrayList<SimpleTableInfo> buildTableInfos(String[] symbols){
        ArrayList<SimpleTableInfo> list = new ArrayList<>();
        String[] temp;
        for(int i = 0; i < symbols.length; i++){
            temp = new String[1];
            temp[0] = symbols[i];
            String[] source = temp[0].split("\\.");
            try {
                // "US.EX.ABC" gives ["US", "EX", "ABC"] and is kept as a one-symbol table whose
                // adapter comes from c.d with "EX"; "CN.EX.123" is skipped. A "US" symbol needs a
                // second part.
                if(source[0].equals("US")){
                    ExtendedTableInfo table = new ExtendedTableInfo(temp, mode, fieldList, true);
                    table.setDataAdapter(android.support.v4.app.c.d(context, source[1]));
                    list.add(table);
                }
            } catch (SubscrException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
