/*
 * Shows three record lists in one ListView, with two extra rows placed between them. The after_bos
 * rows come first, then a summary row with the sum, modulus and result text. The center_bos rows
 * follow on a highlighted background, then a deadline row, then the before_bos rows. setData
 * caches the sizes of the first two lists, and getItem and getView compute every row position from
 * those cached sizes. Recycled row views are reset in getView so a row never keeps state from its
 * previous position.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.wrapper.CalcuteWrapper;

import java.util.List;

public class CalculateListViewAdapter extends BaseAdapter {
    private Context context;
    private CalcuteWrapper.MsgBean data;
    private List<CalcuteWrapper.MsgBean.AfterBosBean> after_bos;
    private List<CalcuteWrapper.MsgBean.CenterBosBean> center_bos;
    private List<CalcuteWrapper.MsgBean.BeforeBosBean> before_bos;

    /**
     * The only place size1 and size2 are set. Data supplied only through the constructor leaves
     * both sizes at 0 while getCount still counts every record.
     */
    public void setData(CalcuteWrapper.MsgBean data) {
        this.data = data;
        before_bos = data.getBefore_bos();
        center_bos = data.getCenter_bos();
        after_bos = data.getAfter_bos();
        size1 = after_bos.size();
        size2 = center_bos.size();
        size3 = before_bos.size();
        notifyDataSetChanged();
    }

    public CalculateListViewAdapter(Context context, CalcuteWrapper.MsgBean data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Each record list contributes its full size, plus 2 for the summary and deadline rows.
        // For example, 3 after, 50 center and 4 before records give 59 rows, and null data gives
        // 0.
        return data == null ? 0 : data.getBefore_bos().size() + data.getCenter_bos().size() + data.getAfter_bos().size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Row layout for size1=3 and size2=50: positions 0–2 are after_bos, 3 is the summary, 4–53
        // are center_bos, 54 is the deadline, and 55 onward are before_bos.
        if (position < size1) {
            return data.getAfter_bos().get(position);
        } else if (position > size1 && position < size1 + size2 + 1) {
            // One row is skipped for the summary, so position 4 with size1=3 maps to center_bos
            // index 0.
            return data.getCenter_bos().get(position - (size1 + 1));
        } else {
            // Two rows are skipped, one for the summary and one for the deadline. Position 55 with
            // size1=3 and size2=50 therefore maps to before_bos index 0.
            return data.getBefore_bos().get(position - (size1 + size2 + 2));
        }

    }

    /**
     * size1 is the size of after_bos and size2 the size of center_bos, as of the last setData
     * call.
     */
    int size1, size2, size3;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_calculation, null);
            holder = new ViewHolder();
            holder.item = (LinearLayout) convertView.findViewById(R.id.item);
            holder.lin = (LinearLayout) convertView.findViewById(R.id.lin);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.cal_date = (TextView) convertView.findViewById(R.id.cal_date);
            holder.cal_time = (TextView) convertView.findViewById(R.id.cal_time);
            holder.cal_accord = (TextView) convertView.findViewById(R.id.cal_accord);
            holder.cal_user = (TextView) convertView.findViewById(R.id.cal_user);
            holder.line1 = (TextView) convertView.findViewById(R.id.line1);
            holder.line2 = (TextView) convertView.findViewById(R.id.line2);
            holder.line3 = (TextView) convertView.findViewById(R.id.line3);
            holder.calcute_sum = (TextView) convertView.findViewById(R.id.calcute_sum);
            holder.calcute_mod = (TextView) convertView.findViewById(R.id.calcute_mod);
            holder.calcute_result = (TextView) convertView.findViewById(R.id.calcute_result);
            holder.calute_time = (TextView) convertView.findViewById(R.id.calute_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The summary row hides the record layout and shows three lines of text built from the
        // server's sum, price, mod_num and luck_num. The arithmetic is only displayed here, never
        // computed.
        if (position == size1) {
            holder.item.setVisibility(View.GONE);
            holder.calcute_sum.setText("1、求和:" + data.getSum());
            holder.calcute_mod.setText("2、取余:" + data.getSum() + "(50条时间记录之和)%" + data.getPrice() + "(本商品总需参与人次)=" + data.getMod_num() + "(余数)");
            holder.calcute_result.setText("3、计算结果:" + data.getMod_num() + "(余数)" + "+10000001=" + data.getLuck_num());
            holder.layout.setVisibility(View.VISIBLE);
        } else {
            // Hidden on every other row so a recycled summary view does not keep showing the
            // formulas.
            holder.layout.setVisibility(View.GONE);
        }
        // The deadline row uses the date and time of the first center_bos record, so it expects
        // center_bos to hold at least one entry.
        if (position == size1 + size2 + 1) {
            holder.item.setVisibility(View.GONE);
            holder.calute_time.setText("截止揭晓时间" + data.getCenter_bos().get(0).getDate() + data.getCenter_bos().get(0).getTime());
            holder.lin.setVisibility(View.VISIBLE);
        } else {
            holder.lin.setVisibility(View.GONE);
        }
        // The background is reset to white on every row so a recycled center row does not keep its
        // highlight. Only positions inside the center range get "#FEEBC3".
        String bgcolor = "#ffffff";
        if (position > size1 && position < size2 + size1 + 1) {
            bgcolor = "#FEEBC3";
        }
        holder.item.setBackgroundColor(Color.parseColor(bgcolor));

        // Each record branch makes item visible again, because the summary and deadline rows set
        // it to GONE and their views may be reused here.
        if (position < size1) {
            // The three separator lines appear only on center_bos rows. Both other record ranges
            // hide them.
            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.GONE);
            holder.line3.setVisibility(View.GONE);
            holder.cal_date.setText(data.getAfter_bos().get(position).getDate());
            holder.cal_time.setText(data.getAfter_bos().get(position).getTime());
            // Appending "" turns the value into text. A plain int passed to setText would be
            // treated as a string resource id.
            holder.cal_accord.setText(data.getAfter_bos().get(position).getNum() + "");
            holder.cal_user.setText(data.getAfter_bos().get(position).getUid());
            holder.item.setVisibility(View.VISIBLE);
        } else if (position > size1 && position < size1 + size2 + 1) {
            holder.item.setVisibility(View.VISIBLE);
            int index2 = position - (size1 + 1);
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.VISIBLE);
            holder.line3.setVisibility(View.VISIBLE);
            holder.cal_date.setText(data.getCenter_bos().get(index2).getDate());
            holder.cal_time.setText(data.getCenter_bos().get(index2).getTime());
            holder.cal_accord.setText(data.getCenter_bos().get(index2).getNum() + "");
            holder.cal_user.setText(data.getCenter_bos().get(index2).getUid());
        } else if (position > size1 + size2 + 1) {
            holder.item.setVisibility(View.VISIBLE);
            int index3 = position - (size1 + size2 + 2);
            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.GONE);
            holder.line3.setVisibility(View.GONE);
            holder.cal_date.setText(data.getBefore_bos().get(index3).getDate());
            holder.cal_time.setText(data.getBefore_bos().get(index3).getTime());
            holder.cal_accord.setText(data.getBefore_bos().get(index3).getNum() + "");
            holder.cal_user.setText(data.getBefore_bos().get(index3).getUid());

        }

        return convertView;
    }

    static class ViewHolder {
        LinearLayout item;
        LinearLayout lin;
        LinearLayout layout;
        TextView cal_date;
        TextView cal_time;
        TextView cal_accord;
        TextView cal_user;
        TextView line1;
        TextView line2;
        TextView line3;
        TextView calcute_sum;
        TextView calcute_mod;
        TextView calcute_result;
        TextView calute_time;
    }

}
