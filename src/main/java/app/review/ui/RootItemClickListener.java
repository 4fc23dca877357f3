/*
 * Opens the content panel for a tapped root-list row, where the rows are either symbol categories
 * or pattern groups. It queries the matching rows from the database and loads them into the
 * fragment's shared symbolAdapter. It also records the row's text as selectedFilter and title,
 * then slides contentLayout in at navState 2.
 */
package app.review.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.model.Pattern;
import com.obvetec.model.PatternGroup;
import app.database.DatabaseHelper;
import com.obvetec.model.Symbol;
import com.obvetec.model.SymbolCat;
import com.obvetec.model.enums.PatternCategory;
import com.obvetec.model.enums.WatchType;

import app.filter.PatternGroupAdapter;
import app.filter.SymbolCatAdapter;

import java.util.ArrayList;
import java.util.List;

public class RootItemClickListener implements AdapterView.OnItemClickListener {

    private final NotificationFilterFragment fragment;

    public RootItemClickListener(NotificationFilterFragment fragment) {
        this.fragment = fragment;
    }

    public NotificationFilterFragment getFragment() {
        return fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        fragment.selectedFilter = ((TextView) view.findViewById(R.id.filter_text)).getText().toString();
        fragment.titleListener.onTitleChanged(fragment.selectedFilter);

        // The adapter type decides the branch: the header sets SymbolCatAdapter for position 0,
        // and PatternGroupAdapter for positions 2 and 3 and in applyType.
        if(fragment.rootList.getAdapter() instanceof SymbolCatAdapter) {
            SymbolCat cat = (SymbolCat) adapterView.getItemAtPosition(i);
            List<Symbol> symbols = new ArrayList<>();
            // Reads all symbols in the category, with higher show values first.
            Cursor cursor = fragment.databaseHelper.database.query("SYMBOLS", null,
                    "catid=?", new String[]{String.valueOf(cat.getCatId())}, null, null,
                    "show  DESC");
            while (cursor.moveToNext()) {
                symbols.add(DatabaseHelper.readSymbol(cursor));
            }
            cursor.close();
            fragment.symbolAdapter.setItems(symbols);
            fragment.symbolAdapter.notifyDataSetChanged();
            // Clearing the box fires the fragment's TextWatcher, so the new list starts
            // unfiltered; search is offered only for symbols.
            fragment.searchText.setText("");
            fragment.searchText.setVisibility(View.VISIBLE);

        } else if(fragment.rootList.getAdapter() instanceof PatternGroupAdapter) {
            PatternGroup group = (PatternGroup) adapterView.getItemAtPosition(i);
            // Technical groups map to TechnicalAnalysis, and every other category maps to
            // TradingSignal.
            WatchType watchType = group.getCategory() == PatternCategory.TECHNICAL ? WatchType.TechnicalAnalysis : WatchType.TradingSignal;
            String watchFilter;
            if (watchType != null) {
                // Ordinal 0 filters on WatchTechnical, 1 on WatchTrading, and any other ordinal
                // adds no watch clause.
                switch (watchType.ordinal()) {
                    case 0:
                        watchFilter = "WatchTechnical=1";
                        break;
                    case 1:
                        watchFilter = "WatchTrading=1";
                        break;
                    default:
                        watchFilter = "";
                        break;
                }
            } else {
                watchFilter = "";
            }
            // For example, ordinal 0 and group id 7 give the selection "WatchTechnical=1 and
            // patterngroupId=?" with argument "7"; an empty watch filter leaves just
            // "patterngroupId=?".
            String selection = watchFilter + (!watchFilter.isEmpty() ? " and " : "") + "patterngroupId" + "=?";
            List<Pattern> patterns = new ArrayList<>();
            Cursor cursor = fragment.databaseHelper.database.query("patternTypes", null, selection,
                    new String[]{String.valueOf(group.getGroupId())}, null, null, null);
            while (cursor.moveToNext()) {
                Pattern pattern = new Pattern();
                pattern.setPatternId(cursor.getString(cursor.getColumnIndex("patternId")));
                pattern.setPatternName(cursor.getString(cursor.getColumnIndex("name")));
                // Integer flag columns become true only when they hold exactly 1.
                pattern.setShow(cursor.getInt(cursor.getColumnIndex("show")) == 1);
                pattern.setNotify(cursor.getInt(cursor.getColumnIndex("notify")) == 1);
                pattern.setPatternGroupId(cursor.getString(cursor.getColumnIndex("patterngroupId")));
                pattern.setPatternGroup(cursor.getString(cursor.getColumnIndex("patterngroup")));
                pattern.setWatchTechnical(cursor.getInt(cursor.getColumnIndex("WatchTechnical")) == 1);
                pattern.setWatchTrading(cursor.getInt(cursor.getColumnIndex("WatchTrading")) == 1);
                pattern.setWatchCallput(cursor.getInt(cursor.getColumnIndex("WatchCallput")) == 1);
                pattern.setWatchHigherLower(cursor.getInt(cursor.getColumnIndex("WatchHigherLower")) == 1);
                pattern.setWatchTouch(cursor.getInt(cursor.getColumnIndex("WatchTouch")) == 1);
                pattern.setWatchNotouch(cursor.getInt(cursor.getColumnIndex("WatchNotouch")) == 1);
                pattern.setWatch60(cursor.getInt(cursor.getColumnIndex("Watch60")) == 1);
                patterns.add(pattern);
            }
            cursor.close();
            fragment.symbolAdapter.setItems(patterns);
            fragment.symbolAdapter.notifyDataSetChanged();
            fragment.searchText.setVisibility(View.GONE);
        }

        // Scrolls back to the top, since the same list is reused across selections.
        fragment.contentList.setSelection(0);

        // A fresh owner ties the adapter to this listener on every tap.
        fragment.symbolAdapter.owner = new RootItemCallback(this);

        // Set before slideIn so the second alpha layout fades in; back from state 2 returns to
        // rootList.
        fragment.navState = 2;
        fragment.slideIn(fragment.rootList, fragment.contentLayout);
    }
}
