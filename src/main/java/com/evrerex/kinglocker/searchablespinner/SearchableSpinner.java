package com.evrerex.kinglocker.searchablespinner;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.evrerex.kinglocker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose tap opens a dialog (searchable_list_dialog) listing its adapter's items with a
 * search box above them. Typing keeps the items whose text contains the typed text, ignoring case;
 * picking one selects it in the spinner, so getSelectedItem, getSelectedItemPosition and the
 * OnItemSelectedListener work as with any spinner.
 */
public class SearchableSpinner extends AppCompatSpinner {

    private String title;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The title of the search dialog.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Opens the search dialog instead of the spinner's own list. Without an adapter nothing opens.
     */
    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return false;
        }
        final List<String> allItems = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            allItems.add(item == null ? "" : item.toString());
        }
        // shownPositions[i] is the spinner position of the i-th item shown in the list.
        final List<Integer> shownPositions = new ArrayList<>();
        final List<String> shownItems = new ArrayList<>();
        filter(allItems, "", shownItems, shownPositions);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.searchable_list_dialog, null);
        EditText search = view.findViewById(R.id.search);
        ListView listView = view.findViewById(R.id.listItems);
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, shownItems);
        listView.setAdapter(listAdapter);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title != null ? title : getContext().getString(R.string.dialog_searchableSpinnerSelectItem))
                .setView(view)
                .setNegativeButton(getContext().getString(R.string.dialog_searchableSpinnerClose), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(allItems, s.toString(), shownItems, shownPositions);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                setSelection(shownPositions.get(position));
                dialog.dismiss();
            }
        });

        dialog.show();
        return true;
    }

    /**
     * Fills shownItems and shownPositions with the items containing query, ignoring case. An empty
     * query keeps every item.
     */
    private static void filter(List<String> allItems, String query, List<String> shownItems, List<Integer> shownPositions) {
        shownItems.clear();
        shownPositions.clear();
        String needle = query.trim().toLowerCase();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).toLowerCase().contains(needle)) {
                shownItems.add(allItems.get(i));
                shownPositions.add(i);
            }
        }
    }
}
