/*
 * Application subclass that sets up the ActiveAndroid database and the image loader at startup,
 * restores the signed-in user from shared preferences, and holds the nested ActiveAndroid models
 * for specialties, areas, articles, article content, users, profile lookups and user-article
 * associations. Login state lives both in preferences and in loggedInUser, and setLoggedInUser and
 * logOut keep the two in step. Server calls post form parameters with AsyncHttpClient and log
 * replies through the MainActivity given to setActivity, so setActivity must run before any sync,
 * association update or login. Favourites and reading history are Associations rows keyed by user
 * uid, table name, type and article uid.
 */
package org.vellania.medicshandbook.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.vellania.medicshandbook.MainActivity;
import org.vellania.medicshandbook.api.GetObject;

public class AppDelegate extends Application {
	/**
	 * Preference file name; the login flag and user id keys below are stored inside it.
	 */
	public static final String SHAREDPREFS = "vellania-shared-preferences";
	public static final String FIRSTTIME = "first-time-app-install";
	public static final String ISLOGGEDIN = "is-logged-in";
	public static final String LOGGEDINUSERID = "logged-in-user-id";
	public static final String LOG = "vellania-log";
	/**
	 * Values of Associations.type: a read row is saved for each reading, while a favourite row is
	 * saved at most once per article.
	 */
	public static final String ASSOC_TYPE_FAVOURITE = "favourite";
	public static final String ASSOC_TYPE_READ = "read";
	/**
	 * Stored in Associations.tableName; every association created in this class uses this value.
	 */
	public static final String TABLE_ARTICLES = "Articles";
	
	public boolean debug = false;
	
	public SharedPreferences settings;
	public SharedPreferences.Editor editor;
	
	/**
	 * Null when nobody is logged in; onCreate restores it from the stored id, and setLoggedInUser
	 * and logOut replace it.
	 */
	public Users loggedInUser;
	/**
	 * Set by setActivity; the sync, association and login methods dereference it for logging and
	 * navigation, so they throw if it is still null.
	 */
	private MainActivity mainActivity;
			
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must run before any model query, including the Users lookup below that restores the
		// session.
		ActiveAndroid.initialize(this);
		
		initializeUniversalImageLoader();
		
		// MODE_PRIVATE keeps the preference file readable only by this app.
		settings = getSharedPreferences(SHAREDPREFS, MODE_PRIVATE);
		editor = settings.edit();
		
		// When the flag is false, loggedInUser stays null; the id default of 0 is used only if the
		// flag is set but no id was stored.
		if (settings.getBoolean(ISLOGGEDIN, false)) {
			loggedInUser = Users.getUser(settings.getInt(LOGGEDINUSERID, 0));
		}
	}
	
	public void setActivity(MainActivity activity) {
		mainActivity = activity;
	}
		
	private void initializeUniversalImageLoader() {
		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Closes the database that ActiveAndroid opened in onCreate.
		ActiveAndroid.dispose();
	}
	
	/**
	 * Sends the signed-in user's whole favourite list as one JSON string, newest first because
	 * associationFavouriteArticles orders by timestamp descending; for example, two favourites
	 * give [{"id":"12","timestamp":"..."},{"id":"7","timestamp":"..."}], with ids sent as strings.
	 * Requires loggedInUser to be set.
	 */
	public void syncUserDataToServer() {
		mainActivity.dlog("Syncing To Server");
		RequestParams params = new RequestParams();
		params.put("id", "" + loggedInUser.uid);
		
		//Build favourite articles
		ArrayList<Associations> favouriteArticleAssociations = loggedInUser.associationFavouriteArticles();
		// If the lookup yields null, the favouriteArticleIds parameter is left out and only the
		// user id is posted.
		if (favouriteArticleAssociations != null) {
			JSONArray jFavouriteArticleIds = new JSONArray();
			for(Associations association : favouriteArticleAssociations) {
				JSONObject jFavouriteArticleId = new JSONObject();
				// A JSONException drops only this one entry; the rest of the array is still built.
				try {
					jFavouriteArticleId.put("id", "" + association.objectId);
					jFavouriteArticleId.put("timestamp", association.timestamp.toString());
					jFavouriteArticleIds.put(jFavouriteArticleId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			params.put("favouriteArticleIds", jFavouriteArticleIds.toString());
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		// The reply is only logged and parsed; no local data changes, whether the server reports
		// success, another status or an error.
		client.post(MainActivity.APIURL + "user/sync-to-server/", params, new AsyncHttpResponseHandler() {    		
    		@Override
		    public void onSuccess(String response) {
    			mainActivity.dlog("Response: sync-to-server - " + response);
    			try {
    				JSONObject jObject = new JSONObject(response);
					if (jObject.get("status").equals("success")) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
    		
    		@Override
    		public void onFailure(Throwable e, String response) {
    			mainActivity.dlog("Error on sync user data to server: " + e + " : " + response);
    		}
    	});
	}

	/**
	 * Posts one association to the add-read endpoint with the user uid, the article uid and the
	 * stored timestamp string; addReadArticle calls it right after saving a read row. A failure is
	 * only logged and not retried, so the local row stays even if the server never received it.
	 */
	public void updateServerWithAssociation(Associations association) {
		mainActivity.dlog("Telling server about new association: " + association.type);
		RequestParams params = new RequestParams();
		params.put("id", "" + loggedInUser.uid);
		params.put("articleId", "" + association.objectId);
		params.put("timestamp", association.timestamp);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(MainActivity.APIURL + "user/article/add-read/", params, new AsyncHttpResponseHandler() {    		
    		@Override
		    public void onSuccess(String response) {
    			mainActivity.dlog("Response: article/add-read - " + response);
			}
    		
    		@Override
    		public void onFailure(Throwable e, String response) {
    			mainActivity.dlog("Error on sync user data from server: " + e + " : " + response);
    		}
    	});
	}
	
	/**
	 * Returns true while the active network is connected or still connecting; when there is no
	 * active network, getActiveNetworkInfo gives null and the result is false.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Order matters here: the id is committed to preferences first so that a restart restores this
	 * user, then the field is set, then associations for that uid are pulled from the server, and
	 * finally the home fragment is shown.
	 */
	public void setLoggedInUser(Users user) {
		SharedPreferences.Editor e = settings.edit();
		e.putBoolean(ISLOGGEDIN, true);
		e.putInt(LOGGEDINUSERID, user.uid);
		e.commit();
		
		loggedInUser = user;
		
		GetObject getObject = new GetObject(mainActivity);
		getObject.syncUserAssociationsFromServer(loggedInUser.uid);
		
		mainActivity.loadFragment(MainActivity.FHOME, 0);
	}
	
	/**
	 * Clears the flag and resets the stored id to 0, so onCreate will not restore a user; the
	 * user's Associations rows stay in the database.
	 */
	public void logOut() {
		SharedPreferences.Editor e = settings.edit();
		e.putBoolean(ISLOGGEDIN, false);
		e.putInt(LOGGEDINUSERID, 0);
		e.commit();
		
		loggedInUser = null;
	}

	/**
	 * Current time as Timestamp.toString text (date, then time, then fractional seconds), the form
	 * saved on locally created associations; newer values sort after older ones as strings, which
	 * the timestamp DESC orderings rely on.
	 */
	private static String getTimestamp(){
        Date date = new Date();
        Timestamp timestamp = new Timestamp(date.getTime());

        return timestamp.toString();
    }
	
	/**
	 * Clears only the four content tables; Users, Associations and the lookup tables are
	 * untouched, so favourites and reading history survive and still refer to article uids that
	 * can be inserted again.
	 */
	public static void emptyDatabase() {
		new Delete().from(Specialties.class).execute();
		new Delete().from(SpecialtyAreas.class).execute();
		new Delete().from(Articles.class).execute();
		new Delete().from(Contents.class).execute();
	}
	
	/**
	 * Top of the content tree; uid holds the server's id, which is separate from ActiveAndroid's
	 * own row Id.
	 */
	@Table(name = "Specialties")
	public static class Specialties extends Model {
		@Column(name = "uid")
		public int uid;
		@Column(name = "title")
		public String title;
		@Column(name = "totalArticles")
		public int totalArticles;
		
		public static ArrayList<Specialties> getAllSpecialties() {
			return new Select().from(Specialties.class).execute();
		}
		
		/**
		 * Returns the single row with this server uid.
		 */
		public static Specialties getObject(int uid) {
			return (Specialties) new Select().from(Specialties.class).where("uid = " + uid).executeSingle();
		}
		
		/**
		 * Finds only areas saved with their specialty reference pointing at this saved row;
		 * specialtyId is not used in this lookup.
		 */
		public ArrayList<SpecialtyAreas> specialtyAreas() {
			return getMany(SpecialtyAreas.class, "specialty");
		}

		public Specialties() {
			super();
		}
		
		/**
		 * Does not save anything; the caller must call save() to store the row.
		 */
		public Specialties(int uid, String title, int totalArticles) {
			this.uid = uid;
			this.title = title;
			this.totalArticles = totalArticles;
		}
	}

	/**
	 * Second level of the tree: each area keeps the parent's server id in specialtyId and also a
	 * reference to the parent in specialty.
	 */
	@Table(name = "SpecialtyAreas")
	public static class SpecialtyAreas extends Model {
		@Column(name = "uid")
		public int uid;
		@Column(name = "title")
		public String title;
		@Column(name = "specialtyId")
		public int specialtyId;
		@Column(name = "specialty")
		public Specialties specialty;
		
		public static ArrayList<SpecialtyAreas> getAllSpecialtyAreas() {
			return new Select().from(SpecialtyAreas.class).execute();
		}
		
		public static SpecialtyAreas getObject(int uid) {
			return (SpecialtyAreas) new Select().from(SpecialtyAreas.class).where("uid = " + uid).executeSingle();
		}
		
		/**
		 * Looked up through the specialtyArea reference column, not through specialtyAreaId.
		 */
		public ArrayList<Articles> articles() {
			return getMany(Articles.class, "specialtyArea");
		}

		public SpecialtyAreas() {
			super();
		}
		
		public SpecialtyAreas(int uid, String title, int specialtyId, Specialties specialty) {
			this.uid = uid;
			this.title = title;
			this.specialtyId = specialtyId;
			this.specialty = specialty;
		}
	}

	@Table(name = "Articles")
	public static class Articles extends Model {
		@Column(name = "uid")
		public int uid;
		@Column(name = "title")
		public String title;
		@Column(name = "introduction")
		public String introduction;
		@Column(name = "type")
		public int type;
		@Column(name = "authors")
		public String authors;
		@Column(name = "reviewers")
		public String reviewers;
		@Column(name = "dateAdded")
		public String dateAdded;
		@Column(name = "specialtyAreaId")
		public int specialtyAreaId;
		@Column(name = "specialtyArea")
		public SpecialtyAreas specialtyArea;
		
		public Articles() {
			super();
		}
		
		public Articles(int uid, String title, String introduction, int type, String authors, String reviewers, String dateAdded, int specialtyAreaId, SpecialtyAreas specialtyArea) {
			this.uid = uid;
			this.title = title;
			this.introduction = introduction;
			this.type = type;
			this.authors = authors;
			this.reviewers = reviewers;
			this.dateAdded = dateAdded;
			this.specialtyAreaId = specialtyAreaId;
			this.specialtyArea = specialtyArea;
		}
		
		public static ArrayList<Articles> getAll() {
			return new Select().from(Articles.class).execute();
		}
		
		/**
		 * Sections whose article column references this row; no ordering is applied to the
		 * returned list.
		 */
		public ArrayList<Contents> content() {
			return getMany(Contents.class, "article");
		}
		
		/**
		 * Looks up an article by its server uid with a bound parameter; favouriteArticles and
		 * readArticles resolve association objectIds through it.
		 */
		public static Articles getArticle(int uid) {
			return (Articles) new Select().from(Articles.class).where("uid = ?", uid).executeSingle();
		}
		
		/**
		 * Surrounding whitespace is trimmed and the text is wrapped in % wildcards, so " heart "
		 * becomes %heart% and matches any title containing heart; an empty input becomes %% and
		 * matches every article.
		 */
		public static ArrayList<Articles> search(String input) {
			input = "%" + input.trim() + "%";
			return new Select().from(Articles.class).where("title LIKE ?", input).execute();
		}
	}

	/**
	 * One section of an article, with the article's server id in articleId and a reference to it
	 * in article.
	 */
	@Table(name = "Contents")
	public static class Contents extends Model {
		@Column(name = "uid")
		public int uid;
		@Column(name = "subheading")
		public String subheading;
		@Column(name = "body")
		public String body;
		@Column(name = "indexOrder")
		public int indexOrder;
		@Column(name = "articleId")
		public int articleId;
		@Column(name = "article")
		public Articles article;

		public Contents() {
			super();
		}

		public Contents(int uid, String subheading, String body, int indexOrder, int articleId, Articles article) {
			this.uid = uid;
			this.subheading = subheading;
			this.body = body;
			this.indexOrder = indexOrder;
			this.articleId = articleId;
			this.article = article;
		}
		
		public static Contents getObject(int uid) {
			return (Contents) new Select().from(Contents.class).where("uid = ?", uid).executeSingle();
		}
		
		/**
		 * Removes the sections linked to this article through the article reference column.
		 */
		public static void deleteAllInArticle(Articles article) {
			new Delete().from(Contents.class).where("article = ?", article).execute();
		}
	}
	
	/**
	 * Local copy of a user profile; medicalSchool, institution and studyOrTraining are references
	 * to the lookup models below.
	 */
	@Table(name = "Users")
	public static class Users extends Model {
		@Column(name = "uid")
		public int uid;
		@Column(name = "name")
		public String name;
		@Column(name = "firstName")
		public String firstName;
		@Column(name = "email")
		public String email;
		@Column(name = "password")
		public String password;
		@Column(name = "date_joined")
		public String date_joined;
		@Column(name = "medicalSchool")
		public MedicalSchools medicalSchool;
		@Column(name = "institution")
		public Institutions institution;
		@Column(name = "studyOrTraining")
		public StudyOrTraining studyOrTraining;
		@Column(name = "bio")
		public String bio;
		@Column(name = "picture")
		public String picture;
		
		public Users() {
			super();
		}
		
		public Users(int uid, String name, String firstName, String email, String password, String date_joined, MedicalSchools medicalSchool, Institutions institution, StudyOrTraining studyOrTraining, String bio, String picture) {
			this.uid = uid;
			this.name = name;
			this.firstName = firstName;
			this.email = email;
			this.password = password;
			this.date_joined = date_joined;
			this.medicalSchool = medicalSchool;
			this.institution = institution;
			this.studyOrTraining = studyOrTraining;
			this.bio = bio;
			this.picture = picture;
		}
		
		/**
		 * Returns the row with this server uid; onCreate uses it to restore the session.
		 */
		public static Users getUser(int uid) {
			return (Users) new Select().from(Users.class).where("uid = " + uid).executeSingle();
		}
		
		/**
		 * Maps each favourite association, newest first, to its article by uid.
		 */
		public ArrayList<Articles> favouriteArticles() {
			ArrayList<Associations> associations = associationFavouriteArticles();
			ArrayList<Articles> favouriteArticles = new ArrayList<Articles>();
			for (Associations association : associations) {
				favouriteArticles.add(Articles.getArticle(association.objectId));				
			}			
			return favouriteArticles;
		}
		
		/**
		 * Saves a favourite stamped with the current time unless one already exists for this
		 * article; passing the literal "" makes exists ignore timestamps. Unlike addReadArticle,
		 * this sends nothing to the server.
		 */
		public void addFavouriteArticle(Articles article) {
			boolean associationStored = Associations.exists(uid, TABLE_ARTICLES, ASSOC_TYPE_FAVOURITE, article.uid, "");
			if (!associationStored) {
				Associations association = new Associations();
				association.userId = this.uid;
				association.tableName = TABLE_ARTICLES;
				association.type = ASSOC_TYPE_FAVOURITE;
				association.objectId = article.uid;
				association.timestamp = getTimestamp();
				association.save();
			}
		}
		
		/**
		 * Replaces all local favourites with the server list. Each element is an object with id
		 * and timestamp, and the server's timestamp is kept. Duplicate ids in the array produce
		 * one row, because after the first insert exists finds it; an element missing a key is
		 * skipped through the caught JSONException.
		 */
		public void setFavouriteArticles(JSONArray jFavouriteArticleIds) {
			deleteAllFavouriteArticles();
			for (int a = 0; a < jFavouriteArticleIds.length(); a++) {
				try {
					JSONObject jArticle = (JSONObject) jFavouriteArticleIds.get(a);
					
					boolean associationStored = Associations.exists(uid, TABLE_ARTICLES, ASSOC_TYPE_FAVOURITE, jArticle.getInt("id"), "");
					if (associationStored) {
						continue;
					}
					
					Associations association = new Associations();
					association.userId = uid;
					association.tableName = TABLE_ARTICLES;
					association.type = ASSOC_TYPE_FAVOURITE;
					association.objectId = jArticle.getInt("id");
					association.timestamp = jArticle.getString("timestamp");
					association.save();
				} catch (JSONException e) {
					e.printStackTrace();
				} 	
			}
		}

		/**
		 * Newest first, by string comparison of the timestamp column.
		 */
		public ArrayList<Associations> associationFavouriteArticles() {
			ArrayList<Associations> associations = new Select().from(Associations.class).where("userId = ? AND tableName = ? AND type = ?", uid, TABLE_ARTICLES, ASSOC_TYPE_FAVOURITE).orderBy("timestamp DESC").execute();
			return associations;
		}
		
		/**
		 * Removes this user's favourite row for the article; read rows and other users' rows are
		 * untouched.
		 */
		public void removeFavouriteArticle(Articles article) {
			new Delete()
				.from(Associations.class)
				.where("userId = ? AND tableName = ? AND type = ? AND objectId = ?", uid, TABLE_ARTICLES, ASSOC_TYPE_FAVOURITE, article.uid)
				.executeSingle();
		}
		
		/**
		 * Deletes only this user's favourites; setFavouriteArticles calls it before inserting the
		 * new list.
		 */
		public void deleteAllFavouriteArticles() {
			new Delete()
				.from(Associations.class)
				.where("userId = ? AND tableName = ? AND type = ?", uid, TABLE_ARTICLES, ASSOC_TYPE_FAVOURITE)
				.execute();
		}
		
		/**
		 * Returns at most the 20 most recent readings: the counter stops the loop after the 20th,
		 * so 35 stored read rows give 20 articles. The same article can appear more than once if
		 * it was read at several times.
		 */
		public ArrayList<Articles> readArticles() {
			ArrayList<Associations> associations = associationReadArticles();
			ArrayList<Articles> readArticles = new ArrayList<Articles>();
			int i = 0;
			for (Associations association : associations) {
				i++;
				readArticles.add(Articles.getArticle(association.objectId));
				if (i == 20) {
					break;
				}
			}
			return readArticles;
		}
		
		public ArrayList<Associations> associationReadArticles() {
			ArrayList<Associations> associations = new Select().from(Associations.class).where("userId = ? AND tableName = ? AND type = ?", uid, TABLE_ARTICLES, ASSOC_TYPE_READ).orderBy("timestamp DESC").execute();
			return associations;
		}
		
		/**
		 * Matches on user, table and timestamp only, not on type or objectId, so any article
		 * association of this user with the same timestamp counts as stored.
		 */
		public boolean articleReadSaved(String timestamp) {
			boolean isStored = false;
			
			ArrayList<Associations> associations = new Select().from(Associations.class).where("userId = ? AND tableName = ? AND timestamp = ?", uid, TABLE_ARTICLES, timestamp).execute();
			
			if (associations.size() != 0) {
				isStored = true;
			}
			
			return isStored;
		}
		
		/**
		 * Always inserts a new row, so each reading is kept separately, then reports the row to
		 * the server through updateServerWithAssociation.
		 */
		public void addReadArticle(Articles article) {
			Associations association = new Associations();
			association.userId = this.uid;
			association.tableName = TABLE_ARTICLES;
			association.type = ASSOC_TYPE_READ;
			association.objectId = article.uid;
			association.timestamp = getTimestamp();
			association.save();
			
			((AppDelegate)getContext()).updateServerWithAssociation(association);
		}
		
		/**
		 * Merges server readings without deleting local ones: an entry is skipped when
		 * articleReadSaved finds its timestamp already stored, so replaying the same array adds
		 * nothing.
		 */
		public void addReadArticles(JSONArray jReadArticleIds) {
			for (int a = 0; a < jReadArticleIds.length(); a++) {
				try {
					JSONObject jArticle = jReadArticleIds.getJSONObject(a);
					boolean associationStored = articleReadSaved(jArticle.getString("timestamp"));
					if (associationStored == false) {
						Associations association = new Associations();
						association.userId = uid;
						association.tableName = TABLE_ARTICLES;
						association.type = ASSOC_TYPE_READ;
						association.objectId = jArticle.getInt("id");
						association.timestamp = jArticle.getString("timestamp");
						association.save();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lookup list referenced by Users.medicalSchool.
	 */
	@Table(name = "MedicalSchools")
	public static class MedicalSchools extends Model {
		@Column(name = "uid")
		public int uid;
		@Column(name = "name")
		public String name;
		
		public MedicalSchools() {
			super();
		}
		
		public MedicalSchools(int uid, String name) {
			this.uid = uid;
			this.name = name;
		}
		
		public static ArrayList<MedicalSchools> getAll() {
			return new Select().from(MedicalSchools.class).execute();
		}
		
		public static MedicalSchools getObject(int uid) {
			return (MedicalSchools) new Select().from(MedicalSchools.class).where("uid = ?", uid).executeSingle();
		}
	}
	
	/**
	 * Lookup list referenced by Users.studyOrTraining.
	 */
	@Table(name = "StudyOrTraining")
	public static class StudyOrTraining extends Model {
		@Column(name = "uid")
		public int uid;
		@Column(name = "title")
		public String title;
		
		public StudyOrTraining() {
			super();
		}
		
		public StudyOrTraining(int uid, String title) {
			this.uid = uid;
			this.title = title;
		}
		
		public static ArrayList<StudyOrTraining> getAll() {
			return new Select().from(StudyOrTraining.class).execute();
		}
		
		public static StudyOrTraining getObject(int uid) {
			return (StudyOrTraining) new Select().from(StudyOrTraining.class).where("uid = ?", uid).executeSingle();
		}
	}
	
	/**
	 * Lookup list referenced by Users.institution.
	 */
	@Table(name = "Institutions")
	public static class Institutions extends Model {
		@Column(name = "uid")
		public int uid;
		@Column(name = "name")
		public String name;
		
		public Institutions() {
			super();
		}
		
		public Institutions(int uid, String name) {
			this.uid = uid;
			this.name = name;			
		}
		
		public static ArrayList<Institutions> getAll() {
			return new Select().from(Institutions.class).execute();
		}
		
		public static Institutions getObject(int uid) {
			return (Institutions) new Select().from(Institutions.class).where("uid = ?", uid).executeSingle();
		}
	}
	
	/**
	 * Generic link from a user to an object in a named table; type says what the link means and
	 * timestamp records when it was made.
	 */
	@Table(name = "Associations")
	public static class Associations extends Model {
		@Column(name = "userId")
		public int userId;
		@Column(name = "tableName")
		public String tableName;
		@Column(name = "type")
		public String type;
		@Column(name = "objectId")
		public int objectId;
		@Column(name = "timestamp")
		public String timestamp;
		
		public Associations() {
			super();
		}
		
		public Associations(int userId, String tableName, String type, int objectId, String timestamp) {
			this.userId = userId;
			this.tableName = tableName;
			this.type = type;
			this.objectId = objectId;
			this.timestamp = timestamp;
		}
		
		/**
		 * Returns whether a matching row exists. The literal "" passed by addFavouriteArticle and
		 * setFavouriteArticles takes the second query, which ignores timestamps; any other
		 * timestamp argument is added to the filter.
		 */
		public static boolean exists(int userId, String tableName, String type, int objectId, String timestamp) {
			boolean exists = false;
			Associations association;
			if (timestamp != "") {
				association = (Associations) new Select().from(Associations.class).where("userId = ? AND tableName = ? AND type = ? AND objectId = ? AND timestamp = ?", userId, tableName, type, objectId, timestamp).executeSingle();
			} else {
				association = (Associations) new Select().from(Associations.class).where("userId = ? AND tableName = ? AND type = ? AND objectId = ?", userId, tableName, type, objectId).executeSingle();
			}
			if (association != null) {
				exists = true;
			}
			
			return exists;
		}
	}
}
