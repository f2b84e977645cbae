/*
 * Shows the signed-in user's profile and lets them edit and save it. onCreate fills the views from
 * the UserInfo cached in TBApplication and then asks for a fresh copy under request id "23".
 * TBReceiver is registered for "23" and "24" and hands both results to handleResult, which caches
 * the new UserInfo and refills the name fields and the avatar. The listeners write gender, a
 * picked birthday and both auto-accept switches straight into the shared profile field. The name,
 * birthday text and introduction are copied in only when the save item runs, which sends the
 * profile and any cropped avatar under "24"; a successful save reloads the profile. The avatar is
 * edited in two steps, pick and then crop, and both results come back through onActivityResult.
 */
package com.alvobex.Activity;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.alvobex.View.CircleImageView;
import com.alvobex.model.UserInfo;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.UserApi;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.FileStore;
import com.alvobex.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ProfileActivity extends TBBaseActivity {
	private static String tag = "ProfileActivity";
	/**
	 * The one UserInfo that the listeners edit and the save action sends. A "23" response replaces
	 * it, and the listeners reach it through the activity, so after that they write to the new
	 * object.
	 */
	UserInfo profile;

	private TextView emailView = null;
	private TextView postNumView = null;
	private TextView buzzNumView = null;
	private TextView circleNumView = null;
	TextView birthdayView = null;

	private TextView nicknameView = null;
	private EditText firstNameEdit = null;
	private EditText lastNameEdit = null;
	EditText commentEdit = null;
	private RadioGroup genderGroup;
	private RadioButton femaleButton;
	private RadioButton maleButton;
	private ImageView birthdayButton;
	private SwitchCompat friendAutoAddSwitch;
	private SwitchCompat circleAutoAddSwitch;
	private CircleImageView avatarView = null;
	/**
	 * Stays null until a crop succeeds, and it is passed to updateProfile as it is, so a save with
	 * no new picture sends null here.
	 */
	private Bitmap avatarBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the value is already in place while the base class's
		// onCreate runs.
		this.className = tag;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		setupToolbar(R.drawable.btn_back);
		this.getSupportActionBar().setTitle(
				getResources().getString(R.string.profile_title));
		this.profile = TBApplication.getCurrentUser();
		avatarView = (CircleImageView) findViewById(R.id.img_avatar);
		Picasso.with(this)
				.load(R.drawable.ic_friend_default)
				.into(avatarView);
		// The id "23" ties this request to case 23 in handleResult and to the action that
		// registerActionReceiver listens for.
		UserApi.loadCurrentProfile("23");
		// 点击头像，编辑图片
		avatarView.setOnClickListener(new AvatarPickListener(this));
		postNumView = (TextView) findViewById(R.id.tv_post_num);
		buzzNumView = (TextView) findViewById(R.id.tv_buzz_num);
		circleNumView = (TextView) findViewById(R.id.tv_circle_num);
		// Counts above 999 are capped for display. For example, 1000 shows "999+" while 999 shows
		// "999". The same rule applies to the buzz and circle counts below.
		if (profile.postNum > 999) {
			postNumView.setText("999+");
		} else {
			postNumView.setText("" + profile.postNum);
		}
		if (profile.buzzNum > 999) {
			buzzNumView.setText("999+");
		} else {
			buzzNumView.setText("" + profile.buzzNum);
		}
		if (profile.circleNum > 999) {
			circleNumView.setText("999+");
		} else {
			circleNumView.setText("" + profile.circleNum);
		}
		emailView = (TextView) findViewById(R.id.tv_email);
		emailView.setText(profile.email);
		nicknameView = (TextView) findViewById(R.id.tv_profile_nickname);
		// lastNameEdit
		lastNameEdit = (EditText) findViewById(R.id.last_name);
		firstNameEdit = (EditText) findViewById(R.id.first_name);
		// fillProfile uses nicknameView and both name fields, so all three must be found before
		// this call.
		fillProfile(profile);
		// comment editText
		commentEdit = (EditText) findViewById(R.id.et_comment);
		// A null or empty introduction leaves the field with whatever text the layout gives it.
		if (profile.introduce != null && profile.introduce.length() > 0) {
			commentEdit.setText(profile.introduce);
		}
		// commentEdit的清空
		commentEdit.setOnClickListener(new IntroductionClickListener(this));
		// birthday
		birthdayView = (TextView) findViewById(R.id.tv_birthday);
		// A stored birthday of "0000-00-00" is swapped for a fixed display date, and any other
		// value is shown unchanged. BirthdayClickListener later parses this text to seed its
		// picker.
		if (profile.birthday.equals("0000-00-00")) {
			birthdayView.setText("1970-00-00");
		} else {
			birthdayView.setText(profile.birthday);
		}
		new SimpleDateFormat("yyyy-MM-dd");
		birthdayButton = (ImageView) findViewById(R.id.iv_choose_birthday);
		birthdayButton.setOnClickListener(new BirthdayClickListener(this));
		// gender
		genderGroup = (RadioGroup) findViewById(R.id.radioGroup);
		genderGroup.setOnCheckedChangeListener(new GenderChangeListener(this));
		femaleButton = (RadioButton) findViewById(R.id.rb_female);
		maleButton = (RadioButton) findViewById(R.id.rb_male);
		// Any gender other than "f", including an empty one, checks the male button. The listener
		// is attached before this, so the check also rewrites profile.gender through
		// GenderChangeListener.
		if (profile.gender.equals("f")) {
			femaleButton.setChecked(true);
		} else {
			maleButton.setChecked(true);
		}
		// friend auto-add
		friendAutoAddSwitch = (SwitchCompat) findViewById(R.id.sw_friend_auto_add);
		// The value is set before the listener is attached, so loading it does not fire
		// FriendAutoAcceptListener.
		friendAutoAddSwitch.setChecked(profile.autoAcceptFriendInvitation);
		friendAutoAddSwitch.setOnCheckedChangeListener(new FriendAutoAcceptListener(this));
		// circle auto-add
		circleAutoAddSwitch = (SwitchCompat) findViewById(R.id.sw_circle_auto_add);
		circleAutoAddSwitch.setChecked(profile.autoAcceptCircleInvitation);
		circleAutoAddSwitch.setOnCheckedChangeListener(new CircleAutoAcceptListener(this));

	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes no extra, unlike ReplyActivity, which passes its message under its notification
		// key.
		ensureLoggedIn(null, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_profile, menu);
		return true;
	}

	@Override
	protected final void handleResult(int function, ApiResponse response) {
		// Only a network status of 200 reaches the switch. statusCode is a separate, per-request
		// result that each case checks for itself.
		if (response.networkStatus != 200) {
			showErrorToast(response.networkStatus);
		} else {
			switch (function) {
			case 23: {
				if (response.statusCode == 200) {
					// The response object is itself the UserInfo. It becomes the cached current
					// user and the object that later edits go into.
					profile = (UserInfo) response;
					TBApplication.setCurrentUser(profile);
					fillProfile(profile);
					// The avatar is loaded from the small-image URL built from personalUrl. The
					// default drawable shows until that load finishes.
					String url = ImageUtils
							.getSmallImageUrl(profile.personalUrl);
					Picasso.with(ProfileActivity.this)
							.load(url)
							.placeholder(R.drawable.ic_friend_default)
							.into(avatarView);
				}

			}
				break;
			case 24: {
				// Result of a save. On success the profile is requested again under "23", so the
				// views show what the server now holds.
				if (response.statusCode == 200) {
					showToast(R.string.status_success, Toast.LENGTH_LONG);
					UserApi.loadCurrentProfile("23");
				} else {
					showToast(response.errorMessage, Toast.LENGTH_LONG);
				}
			}

			}
		}
	}

	@Override
	protected final void registerActionReceiver() {
		// Registers for the only two request ids that this activity sends.
		receiver = new TBReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("24");
		intentFilter.addAction("23");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			finish();
			break;
		// The action_settings item works as save. The full name is rebuilt as last name, a space,
		// then first name. For example, "Lee" and "Ann" give "Lee Ann", which fillProfile splits
		// back the same way. Two empty fields give a single space.
		case R.id.action_settings: {
			profile.fullName = lastNameEdit.getText().toString() + " "
					+ firstNameEdit.getText().toString();
			profile.birthday = birthdayView.getText().toString();
			profile.introduce = commentEdit.getText().toString();
			// Gender, a picked birthday and the switch values are already in profile, written by
			// their listeners.
			UserApi.updateProfile(profile, avatarBitmap, "24");
			showToast(getString(R.string.loading), Toast.LENGTH_LONG);
			break;
		}
		}

		// Reached for both handled items as well, including home after finish.
		return super.onOptionsItemSelected(item);
	}

	@Override
	// 图片大小
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Step one: the picked image is sent to the crop screen as a square. The output always
		// goes to the file "cropped" in the cache dir, so each crop overwrites the last one.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			Crop.of(result.getData(), Uri.fromFile(new File(getCacheDir(), "cropped"))).asSquare().start(this);
		} else if (requestCode == Crop.REQUEST_CROP) {
			if (resultCode == RESULT_OK) {
				ContentResolver cr = this.getContentResolver();
				Uri uri = Crop.getOutput(result);
				try {
					// The cropped image is scaled to 80 times the display density on each side.
					// For example, a density of 2.0 gives 160 by 160 pixels. It is then turned
					// into a round bitmap.
					Bitmap tempBitmap = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(cr, uri),
							(int) (TBApplication.displayDensity * 80.0),
							(int) (TBApplication.displayDensity * 80.0), true);
					avatarBitmap = FileStore.toCircleBitmap(tempBitmap);
					// The preview changes only when the profile already has a personalUrl.
					// avatarBitmap is kept either way and goes out with the next save.
					if (profile.personalUrl != null
							&& profile.personalUrl.length() > 0) {
						avatarView.setImageBitmap(avatarBitmap);
					}
				} catch (IOException e) {
					// If the image cannot be read, avatarBitmap keeps its earlier value.
					e.printStackTrace();
				}
			} else if (resultCode == Crop.RESULT_ERROR) {
				// A crop error shows its message. A cancelled crop matches neither branch, so
				// nothing happens.
				Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Splits the full name on single spaces: the first piece goes to the last-name field and the
	 * second to the first-name field. For example, "Lee Ann Marie" gives "Lee" and "Ann", and the
	 * rest is dropped. A name with no space leaves the first-name field untouched, and an empty
	 * name sets the last-name field to "".
	 */
	private void fillProfile(UserInfo profile) {
		nicknameView.setText(profile.fullName);
		String splits[] = profile.fullName.split(" ");
		if (splits.length > 0) {
			lastNameEdit.setText(splits[0]);
		}
		if (splits.length > 1) {
			firstNameEdit.setText(splits[1]);
		}

	}

	/**
	 * Starts the image picker. The result comes back to onActivityResult with Crop.REQUEST_PICK.
	 */
	static final class AvatarPickListener implements View.OnClickListener {
		private ProfileActivity activity;

		AvatarPickListener(ProfileActivity profileactivity) {
			activity = profileactivity;
		}

		public final void onClick(View view) {
			Crop.pickImage(activity);
		}
	}

	static final class IntroductionClickListener implements View.OnClickListener {
		private ProfileActivity activity;

		IntroductionClickListener(ProfileActivity profileactivity) {
			activity = profileactivity;
		}

		/**
		 * A tap on the introduction field clears the placeholder text, never an introduction.
		 */
		public final void onClick(View view) {
			if (activity.commentEdit.getText().toString().equals(activity.getString(R.string.introduce)))
				activity.commentEdit.setText("");
		}
	}

	/**
	 * Opens a date picker set to the date shown in birthdayView.
	 */
	static final class BirthdayClickListener implements View.OnClickListener {
		final ProfileActivity activity;

		BirthdayClickListener(ProfileActivity profileactivity) {
			activity = profileactivity;
		}

		public final void onClick(View view) {
			Calendar calendar = Calendar.getInstance();
			DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// If the text does not parse, calendar keeps the current date, so the picker opens
				// on today.
				calendar.setTime(dateformat.parse(activity.birthdayView.getText().toString()));
			} catch (ParseException parseexception) {
				parseexception.printStackTrace();
			}
			(new DatePickerDialog(activity, new BirthdaySetListener(this), calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))).show();
		}

		/**
		 * Writes the picked date into both the profile and the label.
		 */
		static final class BirthdaySetListener implements DatePickerDialog.OnDateSetListener {
			private BirthdayClickListener owner;

			BirthdaySetListener(BirthdayClickListener profileactivity) {
				owner = profileactivity;
			}

			public final void onDateSet(DatePicker datepicker, int i, int j, int k) {
				// The picker's month counts from 0, hence the plus one. Parts are not zero-padded:
				// year 1990, month 2 (March) and day 5 give "1990-3-5". The lenient yyyy-MM-dd
				// parse in BirthdayClickListener still reads this form.
				owner.activity.profile.birthday = i + "-" + (j + 1) + "-" + k;
				owner.activity.birthdayView.setText(owner.activity.profile.birthday);
			}
		}
	}

	/**
	 * Maps the checked button to a gender code by comparing its label with the female and male
	 * strings. A label that matches neither stores an empty gender.
	 */
	static final class GenderChangeListener implements RadioGroup.OnCheckedChangeListener {
		private ProfileActivity activity;

		GenderChangeListener(ProfileActivity profileactivity) {
			activity = profileactivity;
		}

		public final void onCheckedChanged(RadioGroup radiogroup, int i) {
			// i is the id of the newly checked button, so it can be looked up in the activity.
			RadioButton radiobutton = (RadioButton) activity.findViewById(i);
			if (radiobutton.getText().equals(activity.getString(R.string.profile_female)))
				activity.profile.gender = "f";
			else if (radiobutton.getText().equals(activity.getString(R.string.profile_male)))
				activity.profile.gender = "m";
			else
				activity.profile.gender = "";
		}
	}

	static final class FriendAutoAcceptListener implements CompoundButton.OnCheckedChangeListener {
		private ProfileActivity activity;

		FriendAutoAcceptListener(ProfileActivity profileactivity) {
			activity = profileactivity;
		}

		/**
		 * Mirrors the switch into profile.autoAcceptFriendInvitation. It reaches the server only when the save
		 * action runs.
		 */
		public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
			if (flag)
				activity.profile.autoAcceptFriendInvitation = true;
			else
				activity.profile.autoAcceptFriendInvitation = false;
		}
	}

	static final class CircleAutoAcceptListener implements CompoundButton.OnCheckedChangeListener {
		private ProfileActivity activity;

		CircleAutoAcceptListener(ProfileActivity profileactivity) {
			activity = profileactivity;
		}

		/**
		 * Mirrors the switch into profile.autoAcceptCircleInvitation. It reaches the server only when the save
		 * action runs.
		 */
		public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
			if (flag)
				activity.profile.autoAcceptCircleInvitation = true;
			else
				activity.profile.autoAcceptCircleInvitation = false;
		}
	}
}
