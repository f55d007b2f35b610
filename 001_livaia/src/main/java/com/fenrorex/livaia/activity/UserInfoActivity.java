/*
 * Shows the signed-in user's ID and validity date from the stored login response, and links to the
 * purchase screen and to two bundled help pages. initData finds the views, then bindListener sends
 * all three clicks to onClick, which branches on the view id, and bindData fills in the text.
 */
package com.fenrorex.livaia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.response.LoginRes;
import com.fenrorex.livaia.utils.LoginResUtil;

/**
 * @desc 用户中心
 */
public class UserInfoActivity extends HeaderActivity implements View.OnClickListener
{
    private TextView mUsername, mValidity;
    private Button mBuy_server;
    private TextView mUse_desc;
    private TextView mHelp;

    @Override
    public int initContextView(Bundle savedInstanceState)
    {
        return R.layout.activity_user_info;
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        setTitle("マイRadifree", true);

        mUsername = (TextView) findViewById(R.id.tv_userinfo_username);
        mValidity = (TextView) findViewById(R.id.tv_userinfo_validity);
        mBuy_server = (Button) findViewById(R.id.btn_userinfo_buy);
        mUse_desc = (TextView) findViewById(R.id.tv_userinfo_use_desc);
        mHelp = (TextView) findViewById(R.id.tv_userinfo_help);


        bindListener();
        bindData();
    }

    private void bindData()
    {
        // Expects a stored login response; there is no null check on it or on its validity value.
        LoginRes loginRes = LoginResUtil.getLoginRes(mContext);
        mUsername.setText("ID:"+loginRes.getUsername());

        // Keeps only the text before the first space, so a value "A B" shows "A". The length check
        // covers a string made only of spaces, for which split returns an empty array.
        String[] split = loginRes.getValidityDay().split(" ");

        if (split.length>0)
        {
            mValidity.setText(split[0]);
        }
    }

    private void bindListener()
    {
        mBuy_server.setOnClickListener(this);
        mUse_desc.setOnClickListener(this);
        mHelp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // A click on any other view matches none of the branches and does nothing.
        int id = v.getId();
        if (id == R.id.btn_userinfo_buy)
        {//BUY

            startNewActivity(AccountOverdueActivity.class, false);

        } else if (id == R.id.tv_userinfo_use_desc)
        {//USE_DESC

            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("title", getString(R.string.livaia_use_desc));
            // The flag tells WebActivity which bundled page to load; the title becomes its header
            // text.
            intent.putExtra("flag", WebActivity.FLAG_USE_INSTRUCTION);
            startActivity(intent);

        } else if (id == R.id.tv_userinfo_help)
        {//HELP

            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("title", getString(R.string.help));
            intent.putExtra("flag", WebActivity.FLAG_HELP);
            startActivity(intent);

        }

    }
}
