package com.mellelix.dev3.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mellelix.dev3.model.SpotData;
import com.mellelix.dev3.model.TourConfig;
import com.mellelix.dev3.util.SpotPickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tour's spots, one row each with its id and name. Picking a row hands that spot's id to
 * the listener and closes the dialog; closing it tells the listener too.
 */
public class SpotPickerDialog extends Dialog {
    public SpotPickerDialog(Context context, final SpotPickListener listener) {
        super(context);
        final List<SpotData> spots = TourConfig.getInstance().allSpots;
        final List<String> rows = new ArrayList<String>();
        for (SpotData sd : spots)
            rows.add(sd.id + " " + sd.name);
        final ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onSpotSelected(spots.get(position).id);
                dismiss();
            }
        });
        setContentView(list);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }
}
