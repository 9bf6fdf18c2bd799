package com.mellelix.dev3;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellelix.dev3.model.SpotData;
import com.mellelix.dev3.model.TourConfig;
import com.mellelix.dev3.util.IntentKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tour's visible spots, one row each with its id and name, and opens at the row given
 * under IntentKeys.SPOT_INDEX, marked as the chosen one.
 */
public class ListDataPage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> rows = new ArrayList<String>();
        for (SpotData sd : TourConfig.getInstance().visibleSpots)
            rows.add(sd.id + " " + sd.name);
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, rows));
        final int spotIndex = getIntent().getIntExtra(IntentKeys.SPOT_INDEX, 0);
        list.setItemChecked(spotIndex, true);
        list.setSelection(spotIndex);
        setContentView(list);
    }
}
