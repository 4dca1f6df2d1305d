/*
 * Drives the sign-up and log-in screen: it binds the inflated layout, switches between two tabbed
 * forms, validates input, and posts the form fields to the sign-up or log-in endpoint under
 * MainActivity.APIURL. Sign-up collects name, email, password, bio, three optional list choices
 * and an optional picture into the shared newUser record, which is saved locally before the
 * request and again after the server assigns an id. A picked gallery image is copied to a temp
 * file and cropped in a separate activity. It is then scaled and kept in memory until sign-up
 * succeeds, when it is written as <uid>.jpg and uploaded, with jsonCallback finishing the flow. A
 * successful sign-up or log-in ends by handing a user object to the application's setLoggedInUser.
 */
package org.vellania.medicshandbook;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.vellania.medicshandbook.api.ParseObject;
import org.vellania.medicshandbook.util.AppDelegate;
import org.vellania.medicshandbook.util.FileUpload;
import org.vellania.medicshandbook.util.ImageDownloader;
import org.vellania.medicshandbook.util.JSONCallback;

/**
 * Acts as the click listener for its own views and as the choice listener for all three selector
 * dialogs, which onClick(DialogInterface, int) tells apart by identity. It is also the
 * JSONCallback that receives the picture upload result.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener, JSONCallback {		

  // UI
  private LinearLayout mSignUpTab, mLoginTab;
  /**
   * Two scroll containers for the forms; toggleTab makes one visible and hides the other.
   */
  private ScrollView mSignUpLayout, mLoginLayout;
  private LinearLayout mMedicalSchools, mInstitutions, mStudyOrTrainings;	
  private EditText mFullName, mEmail, mPassword, mBio, mEmailLogin, mPasswordLogin;
  private TextView mSignUpTitle, mLoginTitle, mMedicalSchool, mInstitution, mStudyOrTraining;
  private ImageView mPicture; 
  private Button mSignUp, mLogIn;

  /**
   * The selector dialogs are built once in setUpViews; loadingDialog is replaced on each
   * showLoadingDialog call, so hideLoadingDialog dismisses only the most recent one.
   */
  private AlertDialog medicalSchoolSelectorDialog, institutionSelectorDialog, studyOrTrainingSelectorDialog, loadingDialog;

  // ActionBar 
  private ActionBar ab;
  private InputMethodManager imm;
  private AppDelegate application;

  //Picture stuff
  public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
  /**
   * Request code for the gallery picker; crop results use REQUEST_CODE_CROP_IMAGE, and
   * onActivityResult tells the two apart by these codes.
   */
  public static final int REQUEST_CODE_GALLERY      = 0x1;
  public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
  public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
  /**
   * Temp copy of the gallery image; it is set in onClick before the picker starts and read again
   * after cropping, so it must be assigned before either result arrives.
   */
  private File   mFileTemp;
  private File pictureFile = null;
  /**
   * Set only after a successful crop, scaled to 300 by 300; a non-null value here is what makes
   * signUp upload a picture.
   */
  private Bitmap pictureBitmap = null;

  /**
   * Loaded in the dialog setup methods; dialog row positions index directly into these lists, so
   * their order must match the names given to each adapter.
   */
  private ArrayList<AppDelegate.MedicalSchools> medicalSchools;
  private ArrayList<AppDelegate.Institutions> institutions;
  private ArrayList<AppDelegate.StudyOrTraining> studyOrTrainings;
  /**
   * Record built up by the form and the selector dialogs; signUp sends its fields, the server
   * supplies its uid and picture, and it is finally passed to setLoggedInUser.
   */
  private AppDelegate.Users newUser = new AppDelegate.Users();

  private View view;
  private MainActivity mainActivity;

  /**
   * Inflates the layout, sets the action bar texts, and caches the application and keyboard
   * service before wiring the views and dialogs. setUpViews must run after view is assigned,
   * because it looks every widget up in it.
   */
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    view = inflater.inflate(R.layout.fragment_login, container, false);
    // The cast assumes the host is MainActivity, whose APIURL, PATH, dlog and analytics members
    // are used later.
    mainActivity = (MainActivity) getActivity();

    // Actionbar Init's
    ab = mainActivity.getActionBar();
    ab.setTitle("Medics Handbook");
    ab.setSubtitle("Students Network");
       
    application = (AppDelegate) mainActivity.getApplication();

    imm = (InputMethodManager) mainActivity.getSystemService(mainActivity.INPUT_METHOD_SERVICE);


    setUpViews();

    return view;
  }

  @Override
  public void onClick(View v) {
    
    // Dispatches by view id; each view registered in setUpViews lands here.
    switch(v.getId()){
      case R.id.ivPicture:
        String state = Environment.getExternalStorageState();

        // Uses external storage when it is mounted, otherwise the app's files dir; the file name
        // is the same either way, so a new pick overwrites the previous temp image.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
          mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        }
        else {
          mFileTemp = new File(mainActivity.getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        // Forms an intent for the gallery API
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        // Started from the fragment, so the result returns to this fragment's onActivityResult
        // with REQUEST_CODE_GALLERY.
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
        break;
      case R.id.llSignUpTab:
        mEmail.requestFocus();
        // Index 0 shows sign-up; any other value shows log-in.
        toggleTab(0);
        break;
      case R.id.llLoginTab:
        mEmailLogin.requestFocus();
        toggleTab(1);
        break;
      case R.id.llMedicalSchool:
        medicalSchoolSelectorDialog.show();
        break;
      case R.id.llInstitution:
        institutionSelectorDialog.show();
        break;
      case R.id.llStudyOrTraining:
        studyOrTrainingSelectorDialog.show();
        break;
      case R.id.bSignUp:
        // Both buttons hide the keyboard using the sign-up email field's window token; any view in
        // the same window gives the same token.
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
        // Validation reports its own problem as a hint or a toast, so nothing is sent when it
        // returns false.
        if(checkSignUp()){
          signUp();
        }
        break;
      case R.id.bLogIn:
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
        if(checkLogIn()){
          logIn();
        }
        break;
      default: break;
    }

  }

  /**
   * Swaps the tab backgrounds, the title colours and the visible form; the selected tab gets a
   * white background and a light blue title.
   */
  private void toggleTab(int index) {
    if(index == 0){
      mSignUpTab.setBackgroundResource(R.color.white);
      mSignUpTitle.setTextColor(getResources().getColor(R.color.light_blue));
      mLoginTab.setBackgroundResource(R.color.mask);
      mLoginTitle.setTextColor(getResources().getColor(R.color.white));
      mSignUpLayout.setVisibility(View.VISIBLE);
      mLoginLayout.setVisibility(View.GONE);
    }
    else {
      mSignUpTab.setBackgroundResource(R.color.mask);
      mSignUpTitle.setTextColor(getResources().getColor(R.color.white));
      mLoginTab.setBackgroundResource(R.color.white);
      mLoginTitle.setTextColor(getResources().getColor(R.color.light_blue));
      mSignUpLayout.setVisibility(View.GONE);
      mLoginLayout.setVisibility(View.VISIBLE);
    }
  }

  /*
   * Selection in one of the selector dialogs
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Compares by reference with the three stored dialogs. which is the tapped row, and each
    // adapter was built from its list in the same order, so which 2 is the third school name and
    // the third list entry.
    if(dialog==medicalSchoolSelectorDialog){
      AppDelegate.MedicalSchools ms = medicalSchools.get(which);
      mMedicalSchool.setText(ms.name); 
      newUser.medicalSchool = ms;
    }
    if(dialog==institutionSelectorDialog){
      AppDelegate.Institutions i = institutions.get(which);
      mInstitution.setText(i.name); 
      newUser.institution = i;
    }
    if(dialog==studyOrTrainingSelectorDialog){
      AppDelegate.StudyOrTraining s = studyOrTrainings.get(which);
      mStudyOrTraining.setText(s.title); 
      newUser.studyOrTraining = s;
    }

    // Dismissing right after a choice makes a single tap both select and close.
    dialog.dismiss();
  }

  /**
   * Callback for the file upload task
   */
  @Override
  public void jsonCallback(int taskId, JSONObject jObject){

    // Only FileUpload.PICTURE is handled. The response's "picture" value is stored on newUser and
    // saved, and signedUp runs even after a JSONException or NullPointerException, so the loading
    // dialog closes and the login completes in those cases too.
    switch(taskId){
      case FileUpload.PICTURE:
        try {
          newUser.picture = jObject.getString("picture");
          newUser.save();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        catch(NullPointerException e){
          e.printStackTrace();
        }

        signedUp();
        break;
      default: break;
    }
  }

  /********************************************************************************************
   *                                                                                         
   *                                 NETWORK-STUFF 
   *
   *********************************************************************************************/
  /*
   * Perform sign up
   */
  private void signUp() {	
    // The loading dialog stays up across the request and any picture upload; the duplicate, error
    // and failure branches below dismiss it.
    showLoadingDialog("Signing up", "Registering your details..."); // user feedback
    newUser.name = mFullName.getText().toString();
    newUser.email = mEmail.getText().toString();
    newUser.password = mPassword.getText().toString();
    newUser.bio = mBio.getText().toString();

    // Saved before the request, so the entered data is cached locally even if the network call
    // fails.
    newUser.save(); // cache it

    // set up network
    AsyncHttpClient client = new AsyncHttpClient();
    // The parameters are form-encoded and posted to APIURL + "user/sign-up/"; the handler
    // callbacks run later, after signUp has returned.
    RequestParams params = new RequestParams();

    params.put("name", newUser.name);
    params.put("email", newUser.email);
    params.put("password", newUser.password);
    params.put("bio", newUser.bio);
   
    // Missing selections are sent as "0" rather than omitted, so the server always receives all
    // three ids.
    if(newUser.medicalSchool != null)
      params.put("medicalSchoolId", ""+newUser.medicalSchool.uid);
    else
      params.put("medicalSchoolId", "0");

    if(newUser.institution != null)
      params.put("institutionId", ""+newUser.institution.uid);
    else
      params.put("institutionId", "0");

    if(newUser.studyOrTraining != null)
      params.put("studyOrTrainingId", ""+newUser.studyOrTraining.uid);
    else
      params.put("studyOrTrainingId", "0");

    // ping network URI responsible to sign up
    client.post(MainActivity.APIURL + "user/sign-up/", params, new AsyncHttpResponseHandler(){
      // called when response HTTP status is "200 OK"
      @Override
      public void onSuccess(String string) {
        JSONObject jObject;
        try{
          jObject = new JSONObject(string);
          // A status of "duplicate" means the email is already registered. Any other status is
          // taken as success and must come with an integer "id"; otherwise getInt throws and a
          // catch below closes the dialog.
          if(jObject.getString("status").equals("duplicate")){
            Toast.makeText(mainActivity, "This email is already registered!", Toast.LENGTH_LONG).show();
            loadingDialog.dismiss();
          } else {
            // uid must be set before savePictureAndUpload, which names the local file and the
            // upload after it.
            newUser.uid = jObject.getInt("id");
            // With a picked picture the flow finishes in jsonCallback after the upload; without
            // one, signedUp runs at once.
            newUser.save(); // update the registered user

            // save locally and upload
            if(pictureBitmap!=null)
              savePictureAndUpload();
            else 
              signedUp();
          }
        } catch (JSONException e) {
          e.printStackTrace();
          loadingDialog.dismiss();
        } 
        catch(Exception e){
          e.printStackTrace();
          loadingDialog.dismiss();
        }
      }
      // called when the request fails
      @Override
      public void onFailure(Throwable error, String content) {
        // HTTP errors and network failures end here with a toast; newUser keeps its cached fields.
        loadingDialog.dismiss();
        Toast.makeText(mainActivity, "There was an error while signing up. Retry later.", Toast.LENGTH_LONG).show();
      }
    });		

  }	
  
  /*
   * Perform log in
   */
  private void logIn() {
    // Log-in sends only the email and password from the log-in form; newUser is not involved.
    showLoadingDialog("Logging in", "Verifying...");

    // set up network
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = new RequestParams();


    params.put("email", mEmailLogin.getText().toString());
    params.put("password", mPasswordLogin.getText().toString());

    // ping network URI responsible to log in
    client.post(MainActivity.APIURL + "user/log-in/", params, new AsyncHttpResponseHandler(){
      // called when response HTTP status is "200 OK"
      @Override
      public void onSuccess(String string) {
        JSONObject jObject;
        try{
          // Three outcomes by "status": "incorrect credentials", "success" with a nested "user"
          // object, and anything else, which is treated as an error.
          jObject = new JSONObject(string);          
          // Log in unsuccessful
          if(jObject.getString("status").equals("incorrect credentials")) {
            // user feedback
            hideLoadingDialog();
            Toast.makeText(mainActivity, "Incorrect login details!", Toast.LENGTH_LONG).show();
          }
          // Log in successful
          else if(jObject.getString("status").equals("success")){
            // ParseObject.user builds the user from the nested JSON; its picture must be non-null
            // for the endsWith check below.
            AppDelegate.Users user = ParseObject.user(jObject.getJSONObject("user"));
            // Download the picture unless it is the default one
            if(!user.picture.endsWith("/0.jpg")) {
              ImageDownloader id = new ImageDownloader(user.picture, mainActivity);
              id.execute();
            }
            // The dialog closes before loggedIn, so it is gone when the application switches to
            // the logged-in user.
            hideLoadingDialog();
            loggedIn(user);
          }
          // something is wrong
          else {
            Toast.makeText(mainActivity, "Something went wrong!", Toast.LENGTH_LONG).show();
            hideLoadingDialog();
          }
        } catch (JSONException e) {
          e.printStackTrace();
          // Parse errors go through the same onFailure path, so the user sees one message and dlog
          // records the raw response.
          onFailure(e, string);
        } 
        catch(Exception e){
          e.printStackTrace();
          onFailure(e, string);
        }
      }
      // called when the request fails
      @Override
      public void onFailure(Throwable error, String content) {
        hideLoadingDialog();			
        Toast.makeText(mainActivity, "Something went wrong!", Toast.LENGTH_LONG).show();
        mainActivity.dlog("Error! Response from log-in: "+error+" & "+content);
      }
    });
  }

  /*
   * After a new user signs up
   */
  private void signedUp() {
    // Called from three places: sign-up without a picture, the upload callback, and a failed
    // picture save. Each needs the dialog closed.
    hideLoadingDialog();

    Toast.makeText(mainActivity, "Registration completed.", Toast.LENGTH_LONG).show();
    
    // Localytics stuff, first country
    Map<String, String> values = new HashMap<String, String>();
    
    // The country code of the current locale, for example "GB", is sent both as the "location"
    // value of the "sign-up" tag and as the label of the analytics event.
    String locale = mainActivity.getResources().getConfiguration().locale.getCountry();
    values.put("location", locale);
    mainActivity.localyticsSession.tagEvent("sign-up", values);
    mainActivity.analyticsEvent(MainActivity.CATEGORY_INITIAL, MainActivity.ACTION_SIGNUP, locale, null);
    
    // Runs last, after the feedback and analytics, and hands over newUser with its server uid.
    application.setLoggedInUser(newUser);
  }

  /*
   * After a new user logs in
   */
  private void loggedIn(AppDelegate.Users user) {
    // The parsed server user, not newUser, becomes the logged-in user.
    application.setLoggedInUser(user);
  }

  /********************************************************************************************
   *                                                                                         
   *                                UI HELPER STUFF 
   *
   *********************************************************************************************/
  /**
   * User feedback, start
   * @param title
   * @param message
   */
  private void showLoadingDialog(String title, String message) {
    // Builds a message-only dialog with no buttons; this class closes it through hideLoadingDialog
    // or a direct dismiss.
    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
    builder.setMessage(message)
      .setTitle(title);
    // Create the AlertDialog object and show it
    loadingDialog = builder.create();
    loadingDialog.show();
  }

  /**
   * User feedback, end
   */
  private void hideLoadingDialog() {
    // Dismisses the dialog showLoadingDialog created last; showLoadingDialog must have run first,
    // because loadingDialog starts out null.
    loadingDialog.dismiss();
  }

  /********************************************************************************************
   *                                                                                         
   *                                VALIDATION-HELPER METHOD 
   *
   *********************************************************************************************/
  /**
   * After clicking on Sign up
   * @return true if all ok
   */
  private boolean checkSignUp() {
    // Checks run in order and stop at the first failure, so each tap reports one problem: empty
    // fields show the error as the field's hint, format errors as a toast. For example, a
    // 4-character password passes the empty check and then fails isValidPassword.
    boolean allOk = false;

    // Bio and the three selections are optional and are not checked.
    if(mFullName.getText().toString().equals(""))
      mFullName.setHint(getString(R.string.error_full_name));
    else if(mEmail.getText().toString().equals(""))
      mEmail.setHint(getString(R.string.error_email));
    else if(!isValidEmail(mEmail.getText().toString()))
      Toast.makeText(mainActivity, getString(R.string.error_email_invalid), Toast.LENGTH_LONG).show();
    else if(mPassword.getText().toString().equals(""))
      mPassword.setHint(getString(R.string.error_password));
    else if(!isValidPassword(mPassword.getText().toString()))
      Toast.makeText(mainActivity, getString(R.string.error_password_invalid), Toast.LENGTH_LONG).show();
    else
      allOk = true;

    return allOk;	
  }

  /**
   * After clicking on log in
   * @return true if ok
   */
  private boolean checkLogIn(){
    // Follows the same first-failure pattern as checkSignUp, but the empty-password check comes
    // before the email format check, and password length is not checked.
    boolean allOk = false;

    if(mEmailLogin.getText().toString().equals(""))
      mEmailLogin.setHint(getResources().getString(R.string.error_email));
    else if(mPasswordLogin.getText().toString().equals(""))
      mPasswordLogin.setHint(getResources().getString(R.string.error_password));
    else if(!isValidEmail(mEmailLogin.getText().toString()))
      Toast.makeText(mainActivity, getString(R.string.error_email_invalid), Toast.LENGTH_LONG).show();
    else
      allOk = true;

    return allOk;
  }

  /**
   * Email Validation 
   * @param target
   * @return true/false
   */
  public final static boolean isValidEmail(CharSequence target) {
    // Null is rejected before it reaches the matcher. Otherwise the whole sequence must match
    // Android's email address pattern; matching only a part of it is not enough.
    if (target == null) {
      return false;
    } else {
      return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
  }

  /**
   * Password length: min 5, max 14
   * @param psw
   * @return true/false
   */
  private boolean isValidPassword(String psw) {
    // The range is inclusive, 5 to 14: "abcde" (5 characters) passes, while "abcd" (4) and any
    // 15-character string fail. Callers pass the EditText text as a non-null string.
    if ((psw.length() < 5) || (psw.length() > 14)) { 
      return false;
    } else {
      return true;
    }
  }

  /********************************************************************************************
   *                                                                                         
   *                                SELECTOR-HELPER METHOD 
   *
   *********************************************************************************************/
  /**
   * Setting up Medical schools selector dialog.
   * Anything similar necessary for Institutions and Study or training
   */
  private void setUpMedicalSchoolSelectorDialog() {
    // Names are copied from the freshly loaded list, so dialog row i corresponds to
    // medicalSchools.get(i) in the choice handler.
    ArrayList<String> medicalSchoolNames = new ArrayList<String>();
    medicalSchools = AppDelegate.MedicalSchools.getAll();

    for(AppDelegate.MedicalSchools ms : medicalSchools)
      medicalSchoolNames.add(ms.name);

    // The single-choice list starts with row 0 checked; this fragment is the listener, so a tap
    // reaches onClick(DialogInterface, int).
    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

    // The Adapter
    ArrayAdapter<String> medicalSchoolDialogAdapter = new ArrayAdapter<String>(mainActivity,  
        android.R.layout.simple_list_item_single_choice, 
        medicalSchoolNames); 

    // What the dialog will look like
    builder.setSingleChoiceItems(medicalSchoolDialogAdapter,0, this);

    medicalSchoolSelectorDialog = builder.create();

    // Consumes only the release of an uncanceled back key and dismisses the dialog; every other
    // key returns false, so the dialog's default handling still runs.
    medicalSchoolSelectorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode,  KeyEvent event) {
        boolean returnVal = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == 
            KeyEvent.ACTION_UP && !event.isCanceled()) {
          dialog.dismiss();
        } else {
          returnVal = false;
        }
        return returnVal;
      }
    });
  }

  /**
   * Setting up Institutions selector dialog.
   * Anything similar necessary for Medical schools and Study or training
   */
  private void setUpInstitutionSelectorDialog() {
    // Same construction as the medical school dialog, with rows showing each institution's name.
    ArrayList<String> institutionNames = new ArrayList<String>();
    institutions = AppDelegate.Institutions.getAll();

    for(AppDelegate.Institutions i : institutions)
      institutionNames.add(i.name);

    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

    // The Adapter
    ArrayAdapter<String> institutionDialogAdapter = new ArrayAdapter<String>(mainActivity,  
        android.R.layout.simple_list_item_single_choice, 
        institutionNames); 

    // What the dialog will look like
    builder.setSingleChoiceItems(institutionDialogAdapter,0, this);

    institutionSelectorDialog = builder.create();

    institutionSelectorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode,  KeyEvent event) {
        boolean returnVal = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == 
            KeyEvent.ACTION_UP && !event.isCanceled()) {
          dialog.dismiss();
        } else {
          returnVal = false;
        }
        return returnVal;
      }
    });
  }

  /**
   * Setting up Study or training selector dialog.
   * Anything similar necessary for Medical schools and Institutions
   */
  private void setUpStudyOrTrainingSelectorDialog() {
    // Same construction again, but the rows show each entry's title field.
    ArrayList<String> studyOrTrainingTitles = new ArrayList<String>();
    studyOrTrainings = AppDelegate.StudyOrTraining.getAll();

    for(AppDelegate.StudyOrTraining sot : studyOrTrainings)
      studyOrTrainingTitles.add(sot.title);

    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

    // The Adapter
    ArrayAdapter<String> studyOrTrainingDialogAdapter = new ArrayAdapter<String>(mainActivity,  
        android.R.layout.simple_list_item_single_choice, 
        studyOrTrainingTitles); 

    // What the dialog will look like
    builder.setSingleChoiceItems(studyOrTrainingDialogAdapter,0, this);

    studyOrTrainingSelectorDialog = builder.create();

    // Same back-key rule as the other two selector dialogs.
    studyOrTrainingSelectorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode,  KeyEvent event) {
        boolean returnVal = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == 
            KeyEvent.ACTION_UP && !event.isCanceled()) {
          dialog.dismiss();
        } else {
          returnVal = false;
        }
        return returnVal;
      }
    });
  }

  /********************************************************************************************
   *                                                                                         
   *                                PICTURE-HELPER METHOD 
   *
   *********************************************************************************************/
  @Override
  public void onActivityResult (int requestCode, int resultCode, Intent data) {

    // Canceled or failed picker and crop results are ignored, and any earlier picture stays in
    // place.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    switch (requestCode) {

      case REQUEST_CODE_GALLERY:

        try {

          // Create the temp file
          InputStream inputStream = mainActivity.getContentResolver().openInputStream(data.getData());
          // The gallery content is copied into mFileTemp because the crop activity is given a file
          // path; the copy must finish and the streams must close before cropping starts.
          FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);

          copyStream(inputStream, fileOutputStream);

          fileOutputStream.close();
          inputStream.close();

          // Cropping starts only if the copy succeeded; any exception, including one from a null
          // data intent, is logged and nothing further happens.
          startCropImage();

        } catch (Exception e) {

          Log.e("MyTag", "Error while creating temp file", e);
        }

        break;
      case REQUEST_CODE_CROP_IMAGE:

        // The crop activity returns the path under "image-path", and a missing path means the
        // result is ignored; the bitmap itself is decoded from mFileTemp.
        String path = data.getStringExtra("image-path");
        if (path == null) {
          return;
        }

        // Decodes the cropped file and scales it to exactly 300 by 300 with filtering; the temp
        // file is then deleted, so until sign-up the bitmap is the only copy.
        pictureBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(mFileTemp.getPath()), 300, 300, true);
        mPicture.setImageBitmap(pictureBitmap);
        mFileTemp.delete();
        break;
      default: break;
    }

    // Reached for gallery results, crop results with a path and unknown codes; a crop result with
    // no path returns early and skips it.
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Copies in 1024-byte chunks until read returns -1, so 2500 bytes are written as 1024, 1024 and
   * 452. It closes neither stream; callers do that.
   */
  public static void copyStream(InputStream input, OutputStream output) throws IOException {

    byte[] buffer = new byte[1024];
    int bytesRead;
    while ((bytesRead = input.read(buffer)) != -1) {
      output.write(buffer, 0, bytesRead);
    }
  }

  /**
   * Hands mFileTemp's path to the crop activity with scaling on and a 2:2 aspect, which gives a
   * square crop to match the later 300 by 300 scaling.
   */
  private void startCropImage() {
    Intent intent = new Intent(mainActivity, CropImage.class);
    intent.putExtra("image-path", mFileTemp.getPath());
    intent.putExtra("scale", true);

    intent.putExtra("aspectX", 2);
    intent.putExtra("aspectY", 2);

    // The result arrives in onActivityResult under REQUEST_CODE_CROP_IMAGE.
    startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
  }

  /**
   * Save the picture locally and upload it
   * @throws Exception
   */
  private void savePictureAndUpload() throws Exception{
    //Save it locally
    File file = new File(mainActivity.PATH, newUser.uid+".jpg");

    // Writes the bitmap as <uid>.jpg in mainActivity.PATH, so uid 42 gives 42.jpg, and then
    // uploads it; the upload result comes back to jsonCallback as FileUpload.PICTURE.
    try {
      OutputStream outStream = new FileOutputStream(file);
      // Saved as JPEG at quality 80; the stream is flushed and closed before posting, so the
      // upload reads the complete file.
      pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
      outStream.flush();
      outStream.close();

      //Upload it
      FileUpload.post(newUser.uid, file, this);

    } catch (FileNotFoundException e) {
      // If the file cannot be written, sign-up still completes, without a picture.
      e.printStackTrace();
      signedUp();
    } catch (IOException e) {
      e.printStackTrace();
      signedUp();
    }	
  }

  /********************************************************************************************
   *                                                                                         
   *                                SETUP METHOD 
   *
   *********************************************************************************************/

  /**
   * Tie the UI with its references
   */
  private void setUpViews() {
    // Each lookup expects its id in fragment_login to hold a view of the type it is cast to.
    mSignUpTab = (LinearLayout) view.findViewById(R.id.llSignUpTab);
    mLoginTab = (LinearLayout) view.findViewById(R.id.llLoginTab);
    mSignUpLayout = (ScrollView) view.findViewById(R.id.svSignUp);
    mLoginLayout = (ScrollView) view.findViewById(R.id.svLogIn);
    mMedicalSchools = (LinearLayout) view.findViewById(R.id.llMedicalSchool);
    mInstitutions = (LinearLayout) view.findViewById(R.id.llInstitution);
    mStudyOrTrainings = (LinearLayout) view.findViewById(R.id.llStudyOrTraining);
    mFullName = (EditText) view.findViewById(R.id.etFullName);
    mEmail = (EditText) view.findViewById(R.id.etEmail);
    mPassword = (EditText) view.findViewById(R.id.etPassword);
    mBio = (EditText) view.findViewById(R.id.etBio);
    mEmailLogin = (EditText) view.findViewById(R.id.etEmailLogin);
    mPasswordLogin = (EditText) view.findViewById(R.id.etPasswordLogin);
    mSignUpTitle = (TextView) view.findViewById(R.id.tvSignUpTitle);
    mLoginTitle = (TextView) view.findViewById(R.id.tvLoginTitle);
    mMedicalSchool = (TextView) view.findViewById(R.id.tvMedicalSchool);
    mInstitution = (TextView) view.findViewById(R.id.tvInstitution);
    mStudyOrTraining = (TextView) view.findViewById(R.id.tvStudyOrTraining);
    mPicture = (ImageView) view.findViewById(R.id.ivPicture);
    mSignUp = (Button) view.findViewById(R.id.bSignUp); 
    mLogIn = (Button) view.findViewById(R.id.bLogIn);
    // This fragment is the single click listener, and onClick(View) switches on these ids.
    mSignUpTab.setOnClickListener(this);
    mLoginTab.setOnClickListener(this);
    mMedicalSchools.setOnClickListener(this);
    mInstitutions.setOnClickListener(this);
    mStudyOrTrainings.setOnClickListener(this);
    mPicture.setOnClickListener(this);
    mSignUp.setOnClickListener(this);
    mLogIn.setOnClickListener(this);

    // The dialogs are built last and after mainActivity is set, since each one uses it as the
    // builder context.
    setUpMedicalSchoolSelectorDialog();
    setUpInstitutionSelectorDialog();
    setUpStudyOrTrainingSelectorDialog();

  }

}
