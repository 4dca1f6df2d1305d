/*
 * Writes server JSON into the local ActiveAndroid tables. parse checks six optional top-level keys
 * in a fixed order: specialties, specialty areas, articles, info classes, favourite ids and read
 * ids. It handles each one inside its own transaction. Each record is upserted: it is looked up by
 * its server id, created if absent, overwritten field by field and saved. Nested objects, such as
 * a specialty inside an area or an area inside an article, go through the same helpers, so the row
 * being pointed to is saved first. The constructor used decides whether the logged-in user is
 * found through the splash fragment's activity or through the main activity.
 */
package org.vellania.medicshandbook.api;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.vellania.medicshandbook.MainActivity;
import org.vellania.medicshandbook.SplashFragment;
import org.vellania.medicshandbook.util.AppDelegate;
import org.vellania.medicshandbook.util.AppDelegate.Articles;
import org.vellania.medicshandbook.util.AppDelegate.Contents;
import org.vellania.medicshandbook.util.AppDelegate.Institutions;
import org.vellania.medicshandbook.util.AppDelegate.MedicalSchools;
import org.vellania.medicshandbook.util.AppDelegate.Specialties;
import org.vellania.medicshandbook.util.AppDelegate.SpecialtyAreas;
import org.vellania.medicshandbook.util.AppDelegate.StudyOrTraining;
import org.vellania.medicshandbook.util.AppDelegate.Users;

public class ParseObject {
	/**
	 * Exactly one of these two fields is set, depending on which constructor was used.
	 */
	private SplashFragment splashFragment;
	private MainActivity mainActivity;

	public ParseObject(SplashFragment frag) {
		splashFragment = frag;
	}

	public ParseObject(MainActivity mAct) {
		mainActivity = mAct;
	}

	public void parse(JSONObject jObject) {

		if (jObject.has("specialties")) {
			ActiveAndroid.beginTransaction();
			try {
				JSONArray jSpecialties;
				if (jObject.getJSONArray("specialties") != null) {
					jSpecialties = jObject.getJSONArray("specialties");
					specialties(jSpecialties);

				}

				// This line runs only if reading the section's value did not throw; otherwise it
				// is skipped and endTransaction rolls back this section alone, while earlier
				// sections stay committed.
				ActiveAndroid.setTransactionSuccessful();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				ActiveAndroid.endTransaction();
			}
		}

		if (jObject.has("specialtyAreas")) {
			ActiveAndroid.beginTransaction();
			try {
				JSONArray jSpecialtyAreas;
				if (jObject.getJSONArray("specialtyAreas") != null) {
					jSpecialtyAreas = jObject.getJSONArray("specialtyAreas");
					specialtyAreas(jSpecialtyAreas);

				}

				ActiveAndroid.setTransactionSuccessful();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				ActiveAndroid.endTransaction();
			}
		}

		if (jObject.has("articles")) {
			ActiveAndroid.beginTransaction();
			try {
				JSONArray jArticles;
				if (jObject.getJSONArray("articles") != null) {
					jArticles = jObject.getJSONArray("articles");
					// Passing splashFragment moves the splash progress on by one for each article;
					// with the MainActivity constructor it is null and no progress is reported.
					articles(jArticles, splashFragment);
				}

				ActiveAndroid.setTransactionSuccessful();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				ActiveAndroid.endTransaction();
			}

		}

		if (jObject.has("infoClasses")) {
			ActiveAndroid.beginTransaction();
			try {

				JSONObject jInfoClasses;

				if (jObject.getJSONObject("infoClasses") != null) {

					jInfoClasses = jObject.getJSONObject("infoClasses");

					// Progress here counts every medical school, institution and study-or-training
					// entry.
					infoClasses(jInfoClasses, splashFragment);

				}

				// A JSONException thrown anywhere inside infoClasses skips this line, so the whole
				// info-class section rolls back together.
				ActiveAndroid.setTransactionSuccessful();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				ActiveAndroid.endTransaction();
			}

		}

		// Favourites are applied before read ids, and both act on the logged-in user.
		if (jObject.has("favouriteArticleIds")) {
			ActiveAndroid.beginTransaction();
			try {
				JSONArray jFavouriteArticleIds = jObject
						.getJSONArray("favouriteArticleIds");

				if (jFavouriteArticleIds != null) {
					usersFavouriteArticles(jFavouriteArticleIds);
				}

				ActiveAndroid.setTransactionSuccessful();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				ActiveAndroid.endTransaction();
			}
		}

		if (jObject.has("readArticleIds")) {
			ActiveAndroid.beginTransaction();
			try {
				JSONArray jReadArticleIds = jObject
						.getJSONArray("readArticleIds");

				if (jReadArticleIds != null) {
					usersReadArticles(jReadArticleIds);
				}

				ActiveAndroid.setTransactionSuccessful();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				ActiveAndroid.endTransaction();
			}
		}

	}

	private static void specialties(JSONArray jSpecialties) {
		for (int i = 0; i < jSpecialties.length(); i++) {
			try {
				JSONObject jSpecialty = jSpecialties.getJSONObject(i);
				// A bad element is printed and skipped; the remaining elements are still saved in
				// the same transaction.
				specialty(jSpecialty);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Upserts one specialty and returns it, or returns null on any error; a row that fails before
	 * save() is left unsaved.
	 */
	private static Specialties specialty(JSONObject jSpecialty) {
		Specialties specialty = null;
		try {

			// Looking up the existing row first means a repeated download overwrites that row
			// instead of adding a duplicate.
			specialty = Specialties.getObject(jSpecialty.getInt("id"));

			if (specialty == null)
				specialty = new Specialties();

			specialty.uid = jSpecialty.getInt("id");
			specialty.title = jSpecialty.getString("title");
			specialty.totalArticles = jSpecialty.getInt("totalArticles");
			specialty.save();

		} catch (JSONException e) {
			e.printStackTrace();
			specialty = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			specialty = null;
		}

		return specialty;
	}

	private static void specialtyAreas(JSONArray jSpecialtyAreas) {
		JSONObject jSpecialtyArea;
		for (int x = 0; x < jSpecialtyAreas.length(); x++) {
			try {
				jSpecialtyArea = jSpecialtyAreas.getJSONObject(x);
				// As with specialties, one failed area does not stop the loop.
				specialtyArea(jSpecialtyArea);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

	}

	private static SpecialtyAreas specialtyArea(JSONObject jSpecialtyArea) {
		SpecialtyAreas SpecialtyArea = null;
		try {

			SpecialtyArea = SpecialtyAreas.getObject(jSpecialtyArea
					.getInt("id"));

			if (SpecialtyArea == null) {
				SpecialtyArea = new SpecialtyAreas();
			}

			SpecialtyArea.uid = jSpecialtyArea.getInt("id");
			SpecialtyArea.title = jSpecialtyArea.getString("title");

			if (jSpecialtyArea.has("specialty")
					&& jSpecialtyArea.getJSONObject("specialty") != null) {

				SpecialtyArea.specialty = specialty(jSpecialtyArea
						.getJSONObject("specialty"));
				// If the nested specialty failed, specialty() returned null and reading uid throws
				// a NullPointerException; the catch below then returns null and the area is not
				// saved.
				SpecialtyArea.specialtyId = SpecialtyArea.specialty.uid;
			}

			SpecialtyArea.save();
		} catch (JSONException e) {
			e.printStackTrace();
			SpecialtyArea = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			SpecialtyArea = null;
		}

		return SpecialtyArea;
	}

	/**
	 * Does the same work as the overload below when it gets a null fragment. A failed article adds
	 * a null entry, so the list has one entry for each element that was an object.
	 */
	public static ArrayList<Articles> articles(JSONArray jArticles) {
		ArrayList<Articles> articleList = new ArrayList<Articles>();
		JSONObject jArticle;

		for (int y = 0; y < jArticles.length(); y++) {

			try {
				jArticle = jArticles.getJSONObject(y);
				articleList.add(article(jArticle));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return articleList;
	}

	public static ArrayList<Articles> articles(JSONArray jArticles,
			SplashFragment splashFragment) {
		ArrayList<Articles> articleList = new ArrayList<Articles>();
		JSONObject jArticle;

		for (int y = 0; y < jArticles.length(); y++) {

			try {
				jArticle = jArticles.getJSONObject(y);
				articleList.add(article(jArticle));
				// Progress moves on even when article() returned null, because article() catches
				// its own errors.
				if (splashFragment != null) splashFragment.incrementProgress(1);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return articleList;
	}

	public static Articles article(JSONObject jArticle) {
		Articles article = null;

		try {
			// Articles are looked up through getArticle rather than getObject, but the upsert
			// works the same way.
			article = Articles.getArticle(jArticle.getInt("id"));

			if (article == null) {
				article = new Articles();
			}

			article.uid = jArticle.getInt("id");
			article.title = jArticle.getString("title");
			article.introduction = jArticle.getString("introduction");
			article.authors = jArticle.getString("authors");
			article.reviewers = jArticle.getString("reviewers");
			article.dateAdded = jArticle.getString("dateAdded");
			article.type = jArticle.getInt("type");

			if (jArticle.has("specialtyArea")
					&& jArticle.getJSONObject("specialtyArea") != null) {

				article.specialtyArea = specialtyArea(jArticle
						.getJSONObject("specialtyArea"));
				// Same as in specialtyArea: a failed nested area throws a NullPointerException
				// here, and the article is not saved.
				article.specialtyAreaId = article.specialtyArea.uid;
			}

			// The article is saved before its contents so that each content row refers to a stored
			// article.
			article.save();

			if (jArticle.has("contents")
					&& jArticle.getJSONArray("contents") != null) {
				// The article's existing content rows are deleted first, so sections that are no
				// longer in the server list do not stay on the device.
				Contents.deleteAllInArticle(article);

				JSONArray jContents = jArticle.getJSONArray("contents");

				for (int z = 0; z < jContents.length(); z++) {
					JSONObject jContent = jContents.getJSONObject(z);

					Contents content = Contents.getObject(jContent
							.getInt("id"));

					if (content == null) {
						content = new Contents();
					}

					content.uid = jContent.getInt("id");
					content.subheading = jContent.getString("subheading");
					content.body = jContent.getString("body");
					content.indexOrder = jContent.getInt("indexOrder");
					content.article = article;
					// Each content row keeps both the object link and the article's server uid.
					content.articleId = article.uid;
					content.save();

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A failure in any content item makes this method return null, even though the article
			// row and the contents saved before it remain; the exception is caught here, so the
			// enclosing transaction still commits.
			article = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			article = null;
		}
		return article;
	}

	/**
	 * Unlike the other helpers, this one passes JSONException up to parse. A missing list key is
	 * skipped, but a value that is not an array, or an element that is not an object, aborts the
	 * whole section.
	 */
	private static void infoClasses(JSONObject jInfoClasses, SplashFragment splashFrag)
			throws JSONException {

		if (jInfoClasses.has("medicalSchools")) {
			JSONArray jMedicalSchools = jInfoClasses.getJSONArray("medicalSchools");
			if (jMedicalSchools != null) {
				for (int x = 0; x < jMedicalSchools.length(); x++) {
					JSONObject jMedicalSchool = jMedicalSchools
							.getJSONObject(x);
					medicalSchool(jMedicalSchool);
					if (splashFrag != null) splashFrag.incrementProgress(1);
				}
			}
		}

		if (jInfoClasses.has("institutions")) {
			JSONArray jInstitutions = jInfoClasses.getJSONArray("institutions");
			if (jInstitutions != null) {
				for (int x = 0; x < jInstitutions.length(); x++) {
					JSONObject jInstitution = jInstitutions.getJSONObject(x);
					institution(jInstitution);
					if (splashFrag != null) splashFrag.incrementProgress(1);
				}
			}
		}

		if (jInfoClasses.has("studyOrTrainings")) {
			JSONArray jStudyOrTrainings = jInfoClasses.getJSONArray("studyOrTrainings");

			if (jStudyOrTrainings != null) {

				for (int x = 0; x < jStudyOrTrainings.length(); x++) {

					JSONObject jStudyOrTraining = jStudyOrTrainings
							.getJSONObject(x);

					studyOrTraining(jStudyOrTraining);
					if (splashFrag != null) splashFrag.incrementProgress(1);
				}
			}
		}
	}

	private static MedicalSchools medicalSchool(JSONObject jMedicalSchool) {
		MedicalSchools medicalSchool = null;
		try {

			// A record without an "id" key throws at get(), and null is returned without saving
			// anything.
			if (jMedicalSchool.get("id") != null) {
				medicalSchool = MedicalSchools.getObject(jMedicalSchool
						.getInt("id"));

				if (medicalSchool == null)
					medicalSchool = new MedicalSchools();

				medicalSchool.uid = jMedicalSchool.getInt("id");
				medicalSchool.name = jMedicalSchool.getString("name");
				medicalSchool.save();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			medicalSchool = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			medicalSchool = null;
		}

		return medicalSchool;
	}

	private static Institutions institution(JSONObject jInstitution) {
		Institutions institution = null;
		try {

			// Same pattern as medicalSchool, with name as the only other field.
			if (jInstitution.get("id") != null) {
				institution = Institutions.getObject(jInstitution
						.getInt("id"));

				if (institution == null)
					institution = new Institutions();

				institution.uid = jInstitution.getInt("id");
				institution.name = jInstitution.getString("name");
				institution.save();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			institution = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			institution = null;
		}

		return institution;
	}

	private static StudyOrTraining studyOrTraining(JSONObject jStudyOrTraining) {
		StudyOrTraining studyOrTraining = null;
		try {

			// Same pattern, but the stored field is title rather than name.
			if (jStudyOrTraining.get("id") != null) {
				studyOrTraining = StudyOrTraining
						.getObject(jStudyOrTraining.getInt("id"));

				if (studyOrTraining == null)
					studyOrTraining = new StudyOrTraining();

				studyOrTraining.uid = jStudyOrTraining.getInt("id");
				studyOrTraining.title = jStudyOrTraining.getString("title");
				studyOrTraining.save();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			studyOrTraining = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			studyOrTraining = null;
		}

		return studyOrTraining;
	}

	/**
	 * Upserts a user together with the three records nested in it. A missing nested key makes
	 * getJSONObject throw, so the user is not saved and null is returned. If a nested helper
	 * fails, it returns null, that link becomes null, and the user is still saved.
	 */
	public static Users user(JSONObject jUser) {
		Users user = null;
		try {

			if (jUser.get("id") != null) {
				user = Users.getUser(jUser.getInt("id"));

				if (user == null)
					user = new Users();

				user.uid = jUser.getInt("id");
				user.name = jUser.getString("name");
				user.firstName = jUser.getString("firstName");
				user.email = jUser.getString("email");
				user.bio = jUser.getString("bio");
				user.date_joined = jUser.getString("dateJoined");

				user.medicalSchool = medicalSchool(jUser
						.getJSONObject("medicalSchool"));
				user.institution = institution(jUser
						.getJSONObject("institution"));
				user.studyOrTraining = studyOrTraining(jUser
						.getJSONObject("studyOrTraining"));
				user.picture = jUser.getString("picture");
				user.save();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			user = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			user = null;
		}

		return user;
	}

	private void usersFavouriteArticles(JSONArray jFavouriteArticleIds) {
		// The application context must be an AppDelegate with loggedInUser set; a null user throws
		// a NullPointerException, which parse does not catch.
		Users loggedInUser = null;
		if (splashFragment != null) {
			loggedInUser = ((AppDelegate) (splashFragment.getActivity()
					.getApplicationContext())).loggedInUser;
		} else {
			loggedInUser = ((AppDelegate) (mainActivity
					.getApplicationContext())).loggedInUser;
		}

		// an empty list from the server clears all local favourites
		if (jFavouriteArticleIds.length() == 0) {

			loggedInUser.deleteAllFavouriteArticles();

		} else {
			// The raw id array is passed on as it is.
			loggedInUser.setFavouriteArticles(jFavouriteArticleIds);
		}
	}

	private void usersReadArticles(JSONArray jReadArticleIds) {
		Users loggedInUser = null;
		if (splashFragment != null) {
			loggedInUser = ((AppDelegate) (splashFragment.getActivity()
					.getApplicationContext())).loggedInUser;
		} else {
			loggedInUser = ((AppDelegate) (mainActivity
					.getApplicationContext())).loggedInUser;
		}

		// Unlike favourites, an empty read list changes nothing: read ids are only ever added
		// here, never cleared.
		if (jReadArticleIds.length() > 0) {
			loggedInUser.addReadArticles(jReadArticleIds);
		}

	}

}
