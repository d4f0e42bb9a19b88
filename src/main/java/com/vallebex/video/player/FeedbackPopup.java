/*
 * Backs the feedback form shown in a popup. The constructor inflates the layout and listens to the
 * submit button. onClick checks the chosen problem and the email, then sends a complaint request
 * with the task's video ids. The answer arrives through FeedbackCallback, which uses this object's
 * activity. popupWindow is not set here and must be assigned before a submit click, since a valid
 * submit dismisses it.
 */
package com.vallebex.video.player;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.vallebex.video.R;
import com.vallebex.video.download.VideoTask;
import com.vallebex.video.net.RequestClient;
import com.vallebex.video.support.Settings;

import java.util.regex.Pattern;

public final class FeedbackPopup implements View.OnClickListener {
	PopupWindow popupWindow;
	VideoTask task;
    Activity activity;

    View view;
    
    public FeedbackPopup(VideoTask t, Activity act) {
        activity = act;
        LayoutInflater inflater = LayoutInflater.from(activity);
        view = inflater.inflate(R.layout.player_feedback, null);
        task = t;
        view.findViewById(R.id.submit).setOnClickListener(this);
        // The message view is hidden when the stored width setting is below 720.
        if(Settings.getInt("w")<720)
        	view.findViewById(R.id.msg).setVisibility(View.GONE);
    }

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if(id==R.id.submit){
			RadioGroup rg = (RadioGroup) view.findViewById(R.id.radioGroup);
			// The three radio buttons map to problem types 1 to 3; with none checked, pt stays -1
			// and the form stays open.
			int pt=-1;
			switch(rg.getCheckedRadioButtonId()){
			case R.id.radio1:
				pt=1;
				break;
			case R.id.radio2:
				pt=2;
				break;
			case R.id.radio3:
				pt=3;
			}
			if(pt<0){
				Toast.makeText(activity, "Sorry, please choose the problem you meet.", Toast.LENGTH_SHORT).show();
				return;
			}
			EditText et=(EditText)view.findViewById(R.id.et_feedback_email);
			String email = et.getText().toString();
			if (email.length() == 0) {
				Toast.makeText(activity, "Email should not be empty", Toast.LENGTH_SHORT).show();
				et.requestFocus();
				return;
			}
			
			Pattern emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
			if (!emailPattern.matcher(email).matches()) {
				Toast.makeText(activity, "Format of email is incorrect.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			RequestClient request = new RequestClient(new FeedbackCallback(this), -1L,"complain_url");
			request.params.put("pid", task.video.pid);
			request.params.put("fid",task.video.fid);
			request.params.put("m", task.video.playable);
			request.params.put("email", email);
			request.params.put("pt", pt);
			request.execute();
			
			// The popup closes as soon as the request starts, not when the answer comes; the
			// result is shown later only as a toast.
			popupWindow.dismiss();
		}
	}
}
