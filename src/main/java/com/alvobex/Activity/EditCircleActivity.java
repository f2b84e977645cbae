/*
 * Lets the user edit an existing circle passed in the launching Intent under "Circle", showing its
 * icon and cover and taking a new name, description, privacy type and images. Picking an image
 * takes two results: the pick (10001 icon, 10002 cover) starts a crop, and the crop result (10003,
 * 10004) becomes iconBitmap or coverBitmap and is shown. The save menu action copies the inputs
 * into circle and uploads it with both bitmaps under action "89". handleResult then caches the new
 * images and stores the returned circle through CircleDao. Privacy changes and disbanding are sent
 * at once under their own actions.
 */
package com.alvobex.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.alvobex.database.CircleDao;
import com.alvobex.model.Circle;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.AsyncApi;
import com.alvobex.network.image.ImageDownloader;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.FileStore;
import com.alvobex.util.ImageUtils;
import com.alvobex.util.Logger2;

import java.io.File;
import java.io.IOException;

public class EditCircleActivity extends TBBaseActivity {
	
	/**
	 * Replaced by the server's Circle on a successful save, so later actions use the returned
	 * fields.
	 */
	Circle circle;
	private ImageView coverView, iconView;
	private TextView nameText, changeIconText, inviteCodeText, changeCoverText;
	private EditText nameInput, descInput;
	/**
	 * Null until a crop succeeds; handleResult writes to the cache only the ones that are
	 * non-null.
	 */
	private Bitmap coverBitmap, iconBitmap;
	private Spinner privacySpinner;
	private Button disbandButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_circle);
		setupToolbar(R.drawable.btn_back);
		getSupportActionBar().setTitle(getString(R.string.edit_circle));
		
		// The extra must be present: a missing circle makes the circle.id access below throw.
		circle   = (Circle) getIntent().getSerializableExtra("Circle");
		String path = ImageUtils.getBasePath() + circle.id;
		
		coverView    = (ImageView) findViewById(R.id.iv_circle_cover);
		iconView     = (ImageView) findViewById(R.id.iv_circle_icon);
		nameText     = (TextView) findViewById(R.id.tv_circle_name);
		changeIconText = (TextView) findViewById(R.id.tv_change_icon); 
		inviteCodeText = (TextView) findViewById(R.id.tv_invite_code);
		disbandButton  = (Button) findViewById(R.id.btn_disband);
		changeCoverText = (TextView) findViewById(R.id.tv_change_cover);
		nameInput      = (EditText) findViewById(R.id.et_circle_name);
		descInput      = (EditText) findViewById(R.id.et_desc);
		
		// use the cached icon if present, otherwise download the small version
		String iconPath = FileStore.getDirectory() + circle.id + "_circle_icon";
		// The regex-escaped dot splits on literal dots, so only the text before the first dot is
		// kept.
		String[] iconParts = circle.icon.split("\\.");
		// An empty icon, or one starting with a dot, leaves element 0 empty and no icon is
		// loaded.
		if (!TextUtils.isEmpty(iconParts[0])) {
			// For example, icon "img/abc.png" gives "img/abc-small.png", and "a.b.png" gives
			// "a-small.png".
			String smallIconUrl = iconParts[0] + "-small.png";
			// This cache file is the same one handleResult writes after a save with a new icon.
			if (FileStore.exists(iconPath)) {
				if (iconView != null)
					iconView.setImageBitmap(BitmapFactory.decodeFile(iconPath));
			} else {
				ImageDownloader.download(smallIconUrl, iconPath, iconView);
			}
		}
		coverView.setImageBitmap(ImageUtils.loadCircleCover(circle, false));
		
		changeIconText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Crop.pickImage(EditCircleActivity.this, 10001);
			}
		});
		
		changeCoverText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Crop.pickImage(EditCircleActivity.this, 10002);
			}
		});
		
		nameText.setText(circle.name);
		nameInput.setHint(circle.name);
		// desc must be non-null here; an empty description shows the generic hint instead.
		if (circle.desc.length() == 0)
			descInput.setHint(getString(R.string.circle_desctiption));
		else
			descInput.setHint(circle.desc);
		
		privacySpinner = (Spinner)findViewById(R.id.sp_circle_privacy);
		String[] items_array = getResources().getStringArray(R.array.array_circle_privacy);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items_array);
		privacySpinner.setAdapter(arrayAdapter);
		
		// type holds the 1-based privacy index, while spinner positions are 0-based, so type "2"
		// selects position 1.
		int type = Integer.valueOf(circle.type);
		privacySpinner.setSelection((type-1), false);
		
		privacySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				// Maps the position back to the 1-based type (position 0 sends "1"). It is sent on
				// each selection, apart from the save action.
				AsyncApi.sendUpdate(circle.id+"", ""+(position+1), "77");
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		inviteCodeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditCircleActivity.this, ManageInviteCodeActivity.class);
				intent.putExtra("invitecode_mode", 0);
				intent.putExtra("circle_id", circle.id);
				startActivity(intent);
			}
		});
		
		disbandButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(EditCircleActivity.this)
			    .setTitle(getString(R.string.disband_circle))
			    .setMessage(getString(R.string.confirm_disband_circle))
			    .setPositiveButton(getString(R.string.disband_circle), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			        	// Only the positive button deletes. The "78" result makes handleResult
			        	// drop the local record and close the screen.
			        	AsyncApi.deleteVote(circle.id+"", "78");
			        }
			     })
			    .show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		ensureLoggedIn("TBPush_circle_main", circle);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.update_profile, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Hints are not text, so an input the user left untouched is saved as an empty string. The
		// progress shown here is dismissed in handleResult for code 89, on both failure and
		// success.
		case R.id.action_settings:
			showProgress(getString(R.string.loading));
			circle.name = nameInput.getText().toString();
			circle.desc = descInput.getText().toString();
			circle.type = String.valueOf(privacySpinner.getSelectedItemPosition() + 1);
			AsyncApi.uploadTopic(circle, iconBitmap, coverBitmap, "89");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		switch (requestCode) {
		case 10001:
			if (result != null) {
				// A null result skips cropping. Both flows write their crop to the same "cropped"
				// file in the cache directory.
				Crop.of(result.getData(), Uri.fromFile(new File(getCacheDir(), "cropped")))
				.asSquare().start(this, 10003);
			}
			break;
		case 10003:
			if (resultCode == RESULT_OK) {
				Uri uri = Crop.getOutput(result);
				try {
					// Scales to 80 density units square; at density 2.0 that is 160x160 pixels,
					// which is then masked to a circle.
					Bitmap scaleBitmap = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri), 
							(int)(80.0*TBApplication.displayDensity), (int)(80.0*TBApplication.displayDensity), true);
					iconBitmap = ImageUtils.toCircleBitmap(scaleBitmap);
					iconView.setImageBitmap(iconBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (resultCode == Crop.RESULT_ERROR) {
				// Other result codes, such as a cancelled crop, leave the current icon unchanged.
				Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
		case 10002:
			if (result != null) {
				Crop.of(result.getData(), Uri.fromFile(new File(getCacheDir(), "cropped")))
				.asSquare().withAspect(16, 9).withMaxSize(1280, 720).start(this, 10004);
			}
			break;
		case 10004:
			if (resultCode == RESULT_OK) {
				Uri uri = Crop.getOutput(result);
				try {
					// Unlike the icon, the cover bitmap is kept at the cropped size with no
					// further scaling.
					coverBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					coverView.setImageBitmap(coverBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (resultCode == Crop.RESULT_ERROR) {
				Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			Logger2.log(className, "get unknown activity requestCode: " + requestCode);
			break;
		}
	}
	
	@Override
	protected final void registerActionReceiver() {
		receiver = new TBReceiver(this);
		IntentFilter filter = new IntentFilter();
		// handleResult switches on the numeric form of these actions, so a new action needs both a
		// filter entry here and a case there.
		filter.addAction("88");
		filter.addAction("89");
		filter.addAction("28");
		filter.addAction("78");
		filter.addAction("77");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected final void handleResult(int requestCode, ApiResponse response) {
		
		String path = ImageUtils.getBasePath() + circle.id;
		
		// Only the save (89) showed a progress indicator, so only it dismisses one on network
		// failure.
		if (response.networkStatus != 200) {
			if (requestCode == 89)
				dismissProgress();
			showErrorToast(response.networkStatus);
			return;
		}
		
		switch (requestCode) {
		case 89:
			dismissProgress();
			
			if (response.statusCode == 200) {
				// The response for code 89 is itself a Circle and replaces the edited one.
				circle = (Circle) response;
				nameText.setText(circle.name);
				nameInput.setHint(circle.name);
				
				if (circle.desc == null)
					descInput.setHint("Add circle description");
				else
					descInput.setHint(circle.desc);
				
				if (coverBitmap != null) {
					// Same file names that onCreate reads for the icon, keyed by the returned id.
					FileStore.saveBitmap(coverBitmap, FileStore.getDirectory() + circle.id + "_circle_cover");
				}
				if (iconBitmap != null) {
					FileStore.saveBitmap(iconBitmap, FileStore.getDirectory() + circle.id + "_circle_icon");
				}
				CircleDao.getInstance(this).saveCircle(circle);
				return;
			}
			break;
		case 28:
			coverView.setImageBitmap(ImageUtils.loadCircleCover(circle, false));
			return;
		// A privacy update with network status 200 always falls through to the toast with
		// response.errorMessage.
		case 77:
			break;
		case 78:
			if (response.statusCode == 200) {
				CircleDao.getInstance(getApplicationContext()).deleteCircle(circle.id);
				finish();
				return;
			}
			break;
		// Codes with no case, such as 88, are ignored.
		default:
			return;
		}
		// Reached by a save or disband whose statusCode is not 200, and by every privacy update.
		showToast(response.errorMessage, Toast.LENGTH_LONG);
	}
}
