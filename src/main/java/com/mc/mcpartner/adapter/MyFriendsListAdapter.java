/*
 * Binds a ranked JSON array of friends or members to list rows with avatar, name, level badge,
 * monthly new merchants and monthly amount. The top three positions get trophy icons unless
 * hideCup has turned them off. Tapping a row opens a detail screen with the whole JSON object and
 * the type given at construction. The phone icon leads to the dialer only when showPhone is
 * enabled and the number passes FormatUtil's check. Both flags are plain fields set by callers and
 * read later, not applied immediately.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.MyFriendsDetailActivity;
import com.mc.mcpartner.util.FormatUtil;
import com.mc.mcpartner.util.LogUtil;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.view.CircleImageView;
import com.mc.mcpartner.view.MyDialog;

public class MyFriendsListAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    /**
     * This is passed unchanged to the detail activity as the "type" extra.
     */
    private Integer type;

    /**
     * It is read during binding, so calling hideCup affects only rows bound after the change.
     */
    private boolean isHided;
    /**
     * It is read when the phone icon is clicked, so a change applies to already displayed rows as
     * well.
     */
    private boolean showPhone;

    public MyFriendsListAdapter(Context context, JSONArray jsonArray, Integer type) {
        super();
        this.context = context;
        this.jsonArray = jsonArray;
        this.type = type;
    }

    public void showPhone(boolean showPhone) {
        this.showPhone = showPhone;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        private ImageView iv_cup; // 排名奖杯
        private CircleImageView iv_touxiang; // 头像
        private TextView tv_name; // 显示会员名字
        private ImageView level_img; // 显示会员等级
        private ImageView iv_phone;
        private TextView tv_merchant; // 显示本月新增商户数
        private TextView tv_total; // 显示会员本月金额

        private TextView noAuthen_text;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_fris_item, parent, false);
            holder = new ViewHolder();
            holder.iv_cup = (ImageView) view.findViewById(R.id.iv_cup);
            holder.iv_touxiang = (CircleImageView) view.findViewById(R.id.iv_touxiang);
            holder.level_img = (ImageView) view.findViewById(R.id.level_img);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_merchant = (TextView) view.findViewById(R.id.tv_merchant);
            holder.tv_total = (TextView) view.findViewById(R.id.tv_total);
            holder.noAuthen_text = (TextView) view.findViewById(R.id.noAuthen_text);
            holder.iv_phone = (ImageView) view.findViewById(R.id.iv_phone);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();


        // The list position decides the trophy, not any field in the data: index 0 gets gold, 1
        // silver, 2 copper. Other rows are INVISIBLE, which keeps their layout space.
        switch (position) {
            case 0:
                holder.iv_cup.setVisibility(View.VISIBLE);
                holder.iv_cup.setImageResource(R.mipmap.golden_cup);
                break;
            case 1:
                holder.iv_cup.setVisibility(View.VISIBLE);
                holder.iv_cup.setImageResource(R.mipmap.silver_cup);
                break;
            case 2:
                holder.iv_cup.setVisibility(View.VISIBLE);
                holder.iv_cup.setImageResource(R.mipmap.copper_cup);
                break;
            default:
                holder.iv_cup.setVisibility(View.INVISIBLE);
                break;
        }
        // An identifying value of "0" hides the badge. Otherwise grade "1" to "9" picks v1 to v9
        // and any other grade hides it. A null grade makes the String switch throw
        // NullPointerException.
        if ("0".equals(jsonArray.getJSONObject(position).getString("identifying")))
            holder.level_img.setVisibility(View.GONE);
        else{
            switch(jsonArray.getJSONObject(position).getString("grade")){
                case "1":
                    holder.level_img.setVisibility(View.VISIBLE);
                    holder.level_img.setImageResource(R.mipmap.v1);
                    break;
                case "2":
                    holder.level_img.setVisibility(View.VISIBLE);
                    holder.level_img.setImageResource(R.mipmap.v2);
                    break;
                case "3":
                    holder.level_img.setVisibility(View.VISIBLE);
                    holder.level_img.setImageResource(R.mipmap.v3);
                    break;
                case "4":
                    holder.level_img.setVisibility(View.VISIBLE);
                    holder.level_img.setImageResource(R.mipmap.v4);
                    break;
                case "5":
                    holder.level_img.setVisibility(View.VISIBLE);
                    holder.level_img.setImageResource(R.mipmap.v5);
                    break;
                case "6":
                    holder.level_img.setVisibility(View.VISIBLE);
                    holder.level_img.setImageResource(R.mipmap.v6);
                    break;
                case "7":
                    holder.level_img.setVisibility(View.VISIBLE);
                    holder.level_img.setImageResource(R.mipmap.v7);
                    break;
                case "8":
                    holder.level_img.setVisibility(View.VISIBLE);
                    holder.level_img.setImageResource(R.mipmap.v8);
                    break;
                case "9":
                    holder.level_img.setVisibility(View.VISIBLE);
                    holder.level_img.setImageResource(R.mipmap.v9);
                    break;
                default:
                    holder.level_img.setVisibility(View.GONE);
                    break;
            }
        }
        // This runs after the trophy switch and overrides it, and GONE also removes the space that
        // INVISIBLE keeps.
        if (isHided)
            holder.iv_cup.setVisibility(View.GONE);

        holder.iv_touxiang.setImageUrl(jsonArray.getJSONObject(position).getString("img"), R.mipmap.touxiang);
        String friRealName = jsonArray.getJSONObject(position).getString("name");
        // A null or empty name falls back to the "not verified" label.
        if (friRealName != null && !"".equals(friRealName))
            holder.tv_name.setText(friRealName);
        else
            holder.tv_name.setText("未实名");
        holder.tv_merchant.setText("本月新增商户：" + jsonArray.getJSONObject(position).getString("hbmonthSun"));
        holder.tv_total.setText(jsonArray.getJSONObject(position).getString("hbmonthMoney") + "元");

        // Only a shiming value of exactly "T" hides the not-verified marker; null or any other
        // value shows it.
        if ("T".equals(jsonArray.getJSONObject(position).getString("shiming")))
            holder.noAuthen_text.setVisibility(View.GONE);
        else
            holder.noAuthen_text.setVisibility(View.VISIBLE);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyFriendsDetailActivity.class);
                // The whole row object is sent as a JSON string, so the detail screen receives
                // every field, not a chosen subset.
                intent.putExtra("jsonString", jsonArray.getJSONObject(position).toJSONString());
                intent.putExtra("type", type);
                context.startActivity(intent);
            }
        });

        LogUtil.d(jsonArray.getJSONObject(position).toJSONString());

        holder.iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: the showPhone flag, then the number format. A
                // confirmation dialog appears only after both pass.
                if (!showPhone) {
                    ToastUtil.show("暂不支持");
                    return;
                }
                final String phone = jsonArray.getJSONObject(position).getString("phone");
                if (FormatUtil.isNotPhone(phone)) {
                    ToastUtil.show("号码异常");
                    return;
                }
                new MyDialog.Builder(context)
                        .setMessage("拨打电话：" + phone)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // ACTION_DIAL only opens the dialer with the number filled in.
                                    // Any exception from starting it, such as having no app to
                                    // handle it, becomes a "dial failed" toast.
                                    Intent it = new Intent(Intent.ACTION_DIAL);
                                    it.setData(Uri.parse("tel:" + phone));
                                    context.startActivity(it);
                                } catch (Exception e) {
                                    ToastUtil.show("拨号失败");
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
            }
        });

        return view;
    }

    public void hideCup(boolean isHided) {
        this.isHided = isHided;
    }
}
