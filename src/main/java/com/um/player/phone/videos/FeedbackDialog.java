/*
 * Dialog that collects feedback text and sends it with FeedBackTask, receiving the outcome through
 * IFeedbackListener. Tapping the submit image calls submitFeedback, which ignores empty input and
 * otherwise shows a progress dialog and starts the task. onCompleted hides the progress dialog and
 * shows a toast. The dialog closes only on success, so after a failure the text stays in place for
 * another try.
 */
package com.um.player.phone.videos;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.um.mplayer.R;
import com.um.player.phone.update.FeedBackTask;

public class FeedbackDialog extends Dialog implements FeedBackTask.IFeedbackListener{
    private Context context;
    private EditText inputCom;
    private ImageView submit;
    private ProgressDialog progressDialog;
    
    public FeedbackDialog(Context context) {
        super(context);
        this.context = context;
        // initView binds onClickListener; that field's initializer runs before the constructor
        // body, so it is already set here.
        initView();
    }

    public FeedbackDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }
    
    private void initView() {
        this.setContentView(R.layout.layout_feedback3);
        inputCom = (EditText) findViewById(R.id.input);
        submit = (ImageView) findViewById(R.id.submit);
        submit.setOnClickListener(onClickListener);
        
    }
    
    public void showProgressBar() {
        // A new ProgressDialog is made on each call; the back key can cancel it, but touches
        // outside it cannot.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("反馈意见提交中,请稍候...");
        progressDialog.show();
    }

    public void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    public void submitFeedback() {
        String content = inputCom.getText().toString();
        if(content!=null && !"".equals(content)){
            showProgressBar();
            FeedBackTask fbt = new FeedBackTask(context, content,null, "", "");
            fbt.setFeedbackListener(this);
            fbt.execute();
        }
    }
    
    @Override
    public void onCompleted(boolean isSucceed) {
        dismissProgressBar();
        if(!isSucceed){
            // A duration of 0 equals Toast.LENGTH_SHORT.
            Toast.makeText(context, "反馈失败，可能网络异常，请稍候重试。", 0).show();
        } else {
            // The dialog is dismissed only on success; on failure it stays open with the entered
            // text.
            this.dismiss();
            Toast.makeText(context, "谢谢您的支持，您的反馈信息我们将及时为您跟进。", 0).show();
        }
        
    }

    
    private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            submitFeedback();
        }
    };



}
