/*
 * Language picker: it receives the current area code in the KEY_AREA extra, marks the matching
 * entry of LanConfig's list, and shows all entries in a vertical RecyclerView. Tapping a row
 * writes that row's area into the incoming intent and returns it with RESULT_OK, closing the
 * screen.
 */
package com.raltevo.yellow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class LanActivity extends AppCompatActivity {

    public static final String KEY_AREA = "area";
    public static final String KEY_IS_LEFT = "isLeft";

    RecyclerView mRvLan;
    private List<LanConfig.LanItem> mListData;
    /**
     * Row to highlight; stays 0 when no area matches, so the first row is marked in that case.
     */
    private int mCurrentIdx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lan);

        String curLan = getIntent().getStringExtra(KEY_AREA);
        mListData = LanConfig.getInstance().getAllLan();
        // The loop does not stop at a match, so with duplicate areas the last one wins.
        for (int i = 0; i < mListData.size(); i++) {
            if (mListData.get(i).area.equals(curLan)) {
                mCurrentIdx = i;
            }
        }
        mRvLan = findViewById(R.id.rv_lan);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvLan.setLayoutManager(manager);
        mRvLan.setAdapter(new LanAdapter());
    }

    /**
     * Single view type; rows are bound straight from mListData, which is LanConfig's own list.
     */
    class LanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(LanActivity.this).inflate(R.layout.lan_row, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set once per created view and views are recycled, so the
                    // tapped view's adapter position, not a captured index, selects the entry.
                    int position = mRvLan.getChildAdapterPosition(v);

                    // Reusing the launching intent as the result returns its other extras to the
                    // caller along with the new area.
                    Intent it = LanActivity.this.getIntent();
                    it.putExtra(KEY_AREA, mListData.get(position).area);
                    LanActivity.this.setResult(Activity.RESULT_OK, it);
                    LanActivity.this.finish();
                }
            });
            return new RvViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            RvViewHolder holder = (RvViewHolder) viewHolder;
            LanConfig.LanItem item = mListData.get(position);
            holder.imgFlag.setImageResource(item.countryRes);
            holder.tvNameNative.setText(item.nativeName);
            holder.tvName.setText(item.name);
            // The current row gets the selected check state and rounded background; others are
            // reset to white, which recycled views need.
            holder.imgCheck.setSelected(position == mCurrentIdx);
            if (position == mCurrentIdx) {
                viewHolder.itemView.setBackgroundResource(R.drawable.lan_row_corner);
            } else {
                viewHolder.itemView.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        public int getItemCount() {
            return mListData.size();
        }
    }

    class RvViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgCheck;
        public ImageView imgFlag;
        public TextView tvName;
        public TextView tvNameNative;

        public RvViewHolder(View v) {
            super(v);
            v.setClickable(true);
            imgFlag = v.findViewById(R.id.img_flag);
            tvNameNative = v.findViewById(R.id.tv_lan_name_native);
            tvName = v.findViewById(R.id.tv_lan_name);
            imgCheck = v.findViewById(R.id.img_check);
        }
    }
}
