/*
 * Builds the JSON request bodies that the app sends to its server, one method per operation,
 * either as a serialized String or as a JSONObject for the caller to send. Each request carries
 * "ver" = 1 and a "name" holding the operation code. Most requests also carry a session token.
 * Pre-login calls (first start, register, version check, vocabulary update) instead carry a "hash"
 * field, which is an MD5 digest of SALT joined to the operation code and sometimes the app id.
 * Optional fields are left out of the request entirely, not sent as null. Missing values are
 * marked by null references or by -1.
 */
package tut.nahodimpodarki.ru.functions;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tut.nahodimpodarki.ru.Config;
import tut.nahodimpodarki.ru.data.Frendlist;

/**
 * Holds no instance state, so one instance can build any number of requests in any order.
 */
public class JSONConverter {
	private static final String PASS = "pass";
	private static final String TEL = "tel";
	private static final String AUTORIZATION = "login";
	private static final String REGISTER = "register";
	private static final String LOGIN = "login";
	private static final String APPID = "appid";
	private static final String EMAIL = "email";
	private static final String SEX = "sex";
	private static final String CHECKVER = "checkver";
	private static final String GET_DATA = "getdata";
	private static final String UPDATE = "update";
	private static final String EXPORT_TELBOOK = "export_telbook";
	private static final String CONTACTS_ID = "contact_id";
	private static final String SEARCH = "search";
	private static final String TOKEN = "token";
	private static final String VOCABULARY = "vocabulary";
	
	
	
	private static final String ACTIV = "activ";
	private static final String BLIS = "blis";
	private static final String ROMANTIKA = "romantika";
	private static final String STATUS = "status";
	private static final String LIMIT = "limit";
	
	
	
	private static final String DEFAULT_PRICE_MIN = "default_price_min";
	private static final String DEFAULT_PRICE_MAX = "default_price_max";
	private static final String SORT = "sort";
	private static final String GETSECTION = "getsection";
	private static final String ADD_IN_COLLETION = "add_in_collection";
	/**
	 * The public keys are shared with other classes, which can use them to name the same fields,
	 * for example when reading the sections requested in a "getdata" call.
	 */
	public static final String DATA = "data";
	private static final String SELF_CONTACT = "self_contact";
	private static final String NID = "nid";
	private static final String GETCOLLECTION = "getcollection";
	public static final String COUNT_IN_COLLECTION = "count_in_collection";
	private static final String ADDQUESTION = "addquestion";
	private static final String DELQUESTION = "delquestion";
	private static final String QUESTION_ID="question_id";
	private static final String ANSWER="answer";
	private static final String GETGIFT="getgift";
	private static final String GEO="geo";
	private static final String ADDCONTACT="addcontact";
	private static final String PARAM="param";
	private static final String PRICE_MIN="price_min";
	private static final String PRICE_MAX="price_max";
	private static final String TERMS="terms";
	public static final String GEOLIST="geolist";
	public static final String DEFAULT_GEO="default_geo";
	private static final String HASH="hash";
	private static final String ID="id";
	private static final String ADDANSWER="addanswer";
	private static final String NAME = "name";
	private static final String VER = "ver";
	private static final String UPDATECONTACT = "updatecontact";
	private static final String FIRSTSTART = "firststart";
	private static final String DELETECOLLECTION = "delcollection";
	private static final String GETROOM = "getroom";
	
	private static final String GETSELFQUESTION = "getselfquestions";
	private static final String EVENT = "sobitiya";
	public static final String DAYS_OF_NEXT_EVENT = "days_of_next_event";
	private static final String FAMILY = "family";
	private static final String AGE = "age";
	private static final String LIKE = "chto_nravitsya";
	public static final String FRENDLIST = "frendlist";
	
	private static final String WHOM = "komu";
	private static final String HOLIDAYS = "prazdniki";
	private static final String PROFESSION = "professiya";
	
	private static final String SESS_ID = "sess_id";
	
	/**
	 * Fixed value written to the "limit" field of every search request.
	 */
	private static final int DEFAULT_LIMIT_VALUE = 50;
	
	// Shared secret prepended to the signed request hashes
	private static final String SALT = "API_SALT_PLACEHOLDER";
	
	/**
	 * Sends the phone number nested under "data". The hash covers only SALT, with no operation
	 * code, so it is the same for every first-start call.
	 */
	public String getAppRegJSON(String phone_number){
		JSONObject outObject=new JSONObject();
		JSONObject innerObject=new JSONObject();
		try {
			innerObject.put(TEL, phone_number);
			outObject.put(VER, 1);
			outObject.put(NAME, FIRSTSTART);
			outObject.put(DATA, innerObject);
			outObject.put(HASH, MD5Converter.md5(SALT));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return outObject.toString();
	}
	
	/**
	 * Registration is signed with the app id appended. For example, with appid 42 the digest is
	 * taken over SALT + "register42".
	 */
	public String getUserRegJSON(String email, int sex, int age, int appid){
		JSONObject outObject=new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, REGISTER);
			outObject.put(EMAIL, email);
			outObject.put(SEX, sex);
			outObject.put(AGE, age);
			outObject.put(APPID, appid);
			outObject.put(HASH, MD5Converter.md5(SALT + REGISTER + appid));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return outObject.toString();
	}
	
	/**
	 * A "getdata" request lists the data sections it wants as a plain array of key names. This
	 * call asks for the collection count, the days to the next event, the default geo and the geo
	 * list.
	 */
	public String getEventGiftJSON(String token){
		JSONObject outObject=new JSONObject();
		JSONArray innerArray=new JSONArray();
		try {
			innerArray.put(COUNT_IN_COLLECTION);
			innerArray.put(DAYS_OF_NEXT_EVENT);
			innerArray.put(DEFAULT_GEO);
			innerArray.put(GEOLIST);
			outObject.put(VER, 1);
			outObject.put(NAME, GET_DATA);
			outObject.put(DATA, innerArray);
			outObject.put(TOKEN, token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject.toString();
	}
	
	/**
	 * The operation code and the credential key are both the string "login". The object therefore
	 * has "name":"login" and also a separate "login" field holding the user's login.
	 */
	public String getAutorizationJSON(String login, String pass){
		JSONObject outObject=new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, AUTORIZATION);
			outObject.put(LOGIN, login);
			outObject.put(PASS, pass);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject.toString();
	}
	
	/**
	 * Same "getdata" shape as getEventGiftJSON, but it asks for the friend list instead of the geo
	 * sections.
	 */
	public String getFrendlistJSON(String token){
		JSONObject outObject=new JSONObject();
		JSONArray innerArray=new JSONArray();
		try {
			innerArray.put(COUNT_IN_COLLECTION);
			innerArray.put(DAYS_OF_NEXT_EVENT);
			innerArray.put(FRENDLIST);
			outObject.put(VER, 1);
			outObject.put(NAME, GET_DATA);
			outObject.put(DATA, innerArray);
			outObject.put(TOKEN, token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return outObject.toString();
	}
	
	/**
	 * Requests only the geo list and the default geo.
	 */
	public String getGeodataJSON(String token){
		JSONObject outObject=new JSONObject();
		JSONArray innerArray=new JSONArray();
		try {
			innerArray.put(GEOLIST);
			innerArray.put(DEFAULT_GEO);
			outObject.put(VER, 1);
			outObject.put(NAME, GET_DATA);
			outObject.put(DATA, innerArray);
			outObject.put(TOKEN, token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return outObject.toString();
	}
	
	/**
	 * Assembles a nested search: the top level holds the contact id, the limit, an optional
	 * session and the token. Under "param" sit the numeric filters. Under "param.terms" sit the
	 * multi-choice filter arrays.
	 */
	public String getSearchJSON(int idContacts, int age, int sex, int price_min, int price_max, int geo,
								int[] whom, int[] events, int[] holidays, int[] like, Integer active,
								Integer blis, Integer romantika, Integer status, int[] profession, int limit, int sess_id, String token) {
		JSONObject outObject = new JSONObject();
		JSONObject paramObject = new JSONObject();
		JSONObject termsObject = new JSONObject();
		try {
			// Each term array is included only when isEmpty says false. This also prevents
			// getJSONArray from being called with null, which it cannot handle.
			if (!isEmpty(whom)) {
				termsObject.put(WHOM, getJSONArray(whom));
			}
			if (!isEmpty(profession)) {
				termsObject.put(PROFESSION, getJSONArray(profession));
			}
			if (!isEmpty(events)) {
				termsObject.put(EVENT, getJSONArray(events));
			}
			if (!isEmpty(holidays)) {
				termsObject.put(HOLIDAYS, getJSONArray(holidays));
			}
			if (!isEmpty(like)) {
				termsObject.put(LIKE, getJSONArray(like));
			}
			// Null boxed values mean "no preference" and are left out rather than sent as a
			// default.
			if (active != null) {
				paramObject.put(ACTIV, active);
			}
			if (blis != null) {
				paramObject.put(BLIS, blis);
			}
			if (romantika != null) {
				paramObject.put(ROMANTIKA, romantika);
			}
			if (status !=null) {
				paramObject.put(STATUS, status);
			}
			paramObject.put(AGE, age);
			paramObject.put(SEX, sex);
			paramObject.put(PRICE_MIN, price_min);
			paramObject.put(PRICE_MAX, price_max);
			paramObject.put(GEO, geo);
			paramObject.put(TERMS, termsObject);
			outObject.put(CONTACTS_ID, idContacts);
			outObject.put(VER, 1);
			outObject.put(NAME, SEARCH);
			outObject.put(PARAM, paramObject);
			outObject.put(LIMIT, DEFAULT_LIMIT_VALUE);
			// -1 marks "no session yet", so the first search of a session sends no "sess_id".
			if (sess_id!=-1) {
				outObject.put(SESS_ID, sess_id);
			}
			outObject.put(TOKEN, token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject.toString();
	}
	
	public String getCheckJSON(){
		JSONObject outObject=new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, CHECKVER);
			// The version check is signed over SALT + "checkver" and carries no token or app id.
			outObject.put(HASH, MD5Converter.md5(SALT + CHECKVER));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject.toString();
	}
	
	/**
	 * Sends the vocabulary ids under "data". The app id is taken from Config both as a field and
	 * as part of the signed string SALT + "update" + appid.
	 */
	public String getUpdateJSON(int[] vid){
		JSONObject outObject=new JSONObject();
		JSONObject innerObject=new JSONObject();
		try {
			innerObject.put(VOCABULARY, getJSONArray(vid));
			outObject.put(VER, 1);
			outObject.put(NAME, UPDATE);
			outObject.put(DATA, innerObject);
			outObject.put(APPID, Config.getConfig().getAppId());
			outObject.put(HASH, MD5Converter.md5(SALT + UPDATE + Config.getConfig().getAppId()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject.toString();
	}
	
	/**
	 * Treats an array as empty when it is null, has length 0, or has 0 as its first element. For
	 * example, {0, 5} counts as empty and is dropped from a search even though 5 is set.
	 */
	public boolean isEmpty(int[] array) {
		if (array == null) {
			return true;
		}
		else if (array.length == 0) {
			return true;
		}
		else if (array[0]==0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Exports the phone book as an array of objects with phone, family name, name and email. A
	 * null list still produces a valid request with an empty "data" array.
	 */
	public String setContactData(List<Frendlist> frendList, String token) {
		JSONObject outObject = new JSONObject();
		JSONArray innerArray = new JSONArray();
		try {
			if (frendList!=null) {
				for (int i = 0; i < frendList.size(); i++) {
					JSONObject object = new JSONObject();
					object.put(TEL, frendList.get(i).getPhoneNumber());
					object.put(FAMILY, frendList.get(i).getFamily_name());
					object.put(NAME, frendList.get(i).getName());
					object.put(EMAIL, frendList.get(i).getEmail());
					innerArray.put(object);
				}
			}
			outObject.put(VER, 1);
			outObject.put(NAME, EXPORT_TELBOOK);
			outObject.put(TOKEN, token);
			outObject.put(DATA, innerArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject.toString();
	}
	
	/**
	 * Copies the ints into a new JSONArray in order. The array must be non-null, or the loop
	 * throws NullPointerException, which the callers' JSONException handlers do not catch.
	 */
	public JSONArray getJSONArray(int[] array) {
		JSONArray tempArray = new JSONArray();
		for (int i = 0; i < array.length; i++) {
			tempArray.put(array[i]);
		}
		return tempArray;
	}
	
	/**
	 * -1 means the gift is added for no saved contact. In that case sex and age describe the
	 * recipient instead. Any other value sends only the contact id.
	 */
	public JSONObject getAddCollectionJSON(String token, int nid, int contacts_id, int sex, int age) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, ADD_IN_COLLETION);
			outObject.put(TOKEN, token);
			outObject.put(NID, nid);
			if (contacts_id == -1) {
				outObject.put(SEX, sex);
				outObject.put(AGE, age);
			}
			else {
				outObject.put(CONTACTS_ID, contacts_id);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject;
	}
	
	/**
	 * Lists the collection for one contact.
	 */
	public JSONObject getCollectionContactsJSON(int contacts_id, String token) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, GETCOLLECTION);
			outObject.put(TOKEN, token);
			outObject.put(CONTACTS_ID, contacts_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject;
	}
	
	/**
	 * Adds the item nid as a question tied to a contact.
	 */
	public JSONObject getAskQuestionJSON(int id_contacts, int nid, String token) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, ADDQUESTION);
			outObject.put(TOKEN, token);
			outObject.put(NID, nid);
			outObject.put(CONTACTS_ID, id_contacts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject;
	}
	
	public JSONObject getDeleteCollectionJSON(int nid, String token) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, DELETECOLLECTION);
			outObject.put(TOKEN, token);
			outObject.put(NID, nid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject;
	}
	
	public JSONObject getSelfQuestionJSON(String token) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, GETSELFQUESTION);
			outObject.put(TOKEN, token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject;
	}
	
	public JSONObject getRoomCollectionJSON(int id_contacts, String token) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, GETROOM);
			outObject.put(TOKEN, token);
			outObject.put(CONTACTS_ID, id_contacts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject;
	}
	
	/**
	 * The list of question ids is placed as given under "id".
	 */
	public JSONObject getDeleteQuestionJSON(List<Integer> id, String token) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, DELQUESTION);
			outObject.put(TOKEN, token);
			outObject.put(ID, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject;
	}
	
	/**
	 * Records an answer to one question, together with the geo.
	 */
	public JSONObject getAnswerQuestionJSON(int id_question, int answer, int geo, String token) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, ADDANSWER);
			outObject.put(TOKEN, token);
			outObject.put(QUESTION_ID, id_question);
			outObject.put(GEO, geo);
			outObject.put(ANSWER, answer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject;
	}
	
	/**
	 * The same sentinel rule as getAddCollectionJSON, with the branches in the opposite order. A
	 * real contact id replaces sex and age; -1 sends sex and age instead.
	 */
	public JSONObject getWindowsGiftJSON(int contacts_id, int nid, int sex, int age, int geo, String token) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, GETGIFT);
			outObject.put(GEO, geo);
			outObject.put(TOKEN, token);
			outObject.put(NID, nid);
			if (contacts_id != -1) {
				outObject.put(CONTACTS_ID, contacts_id);
			}
			else {
				outObject.put(SEX, sex);
				outObject.put(AGE, age);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return outObject;
	}
	
	/**
	 * Creates a contact. Unlike the update request, every term array and every string is always
	 * written. So all seven arrays must be non-null, and null strings are handed to JSONObject.put
	 * as they are.
	 */
	public JSONObject getAddContactsJSON(int[] komu, int[] professiya, int[] sobitiya,
										int[] prazdniki, int[] nastroenie, int[] pozhelaniya,
										int[] chto_nravitsya, Integer activ, Integer blis, 
										Integer romantika, Integer status, 
										int age, int sex, int price_min,
										int price_max, int geo, String image,
										String name,String real_name, String family, String otchestvo,
										String email, String tel, String description,
										String facebook, String vkontakte, String twitter,
										String skype, String ICQ, String token) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, ADDCONTACT);
			outObject.put(TOKEN, token);
			
			
			// Terms nest inside "search_param", which itself nests inside "data". The resulting
			// path is data.search_param.terms.
			JSONObject terms = new JSONObject();
			terms.put(WHOM, setJSONArray(komu));
			terms.put(PROFESSION, setJSONArray(professiya));
			terms.put(EVENT, setJSONArray(sobitiya));
			terms.put(HOLIDAYS, setJSONArray(prazdniki));
			terms.put("nastroenie", setJSONArray(nastroenie));
			terms.put("pozhelaniya", setJSONArray(pozhelaniya));
			terms.put(LIKE, setJSONArray(chto_nravitsya));
			
			JSONObject search_param = new JSONObject();
			search_param.put(AGE, age);
			search_param.put(SEX, sex);
			search_param.put(PRICE_MIN, price_min);
			search_param.put(PRICE_MAX, price_max);
			search_param.put(GEO, geo);
			if (activ!=null) {
				search_param.put(ACTIV, activ);
			}
			if (blis!=null) {
				search_param.put(BLIS, blis);
			}
			if (romantika!=null) {
				search_param.put(ROMANTIKA, romantika);
			}
			if (status!=null) {
				search_param.put(STATUS, status);
			}
			search_param.put(TERMS, terms);
			
			JSONObject data = new JSONObject();
			data.put("search_param", search_param);
			data.put("image", image);
			data.put("real_name", real_name);
			data.put(FAMILY, family);
			data.put("otchestvo", otchestvo);
			data.put(EMAIL, email);
			data.put(TEL, tel);
			data.put("description", description);
			data.put("facebook", facebook);
			data.put("vkontakte", vkontakte);
			data.put("twitter", twitter);
			data.put("skype", skype);
			data.put("ICQ", ICQ);
			outObject.put(DATA, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject;
	}
	
	/**
	 * Behaves the same as getJSONArray and has the same non-null precondition.
	 */
	public JSONArray setJSONArray(int[] array) {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < array.length; i++) {
			arr.put(array[i]);
		}
		return arr;
	}
	
	/**
	 * Builds a partial update: only the fields the caller supplies are sent. Arrays and strings
	 * are skipped when null, and ints are skipped when -1. Unlike the create request, the four
	 * mood-style values arrive here as arrays and go into "terms".
	 */
	public JSONObject getContactsUpdateJSON(int contact_id, int[] komu, int[] professiya, int[] sobitiya,
											int[] prazdniki, int[] nastroenie, int[] pozhelaniya,
											int[] chto_nravitsya, int[] activ, int[] blis, 
											int[] romantika, int[] status, 
											int age, int sex, int price_min,
											int price_max, int geo, String image,
											String name, String real_name, String family, String otchestvo,
											String email, String tel, String description,
											String facebook, String vkontakte, String twitter,
											String skype, String ICQ, String token) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, UPDATECONTACT);
			outObject.put(TOKEN, token);
			outObject.put(CONTACTS_ID, contact_id);
			
			// Each level is written only if it ends up non-empty. For example, if only email is
			// non-null and every int is -1, the request's "data" is just {"email": ...}, with no
			// "search_param" at all.
			JSONObject terms = new JSONObject();
			if (komu!=null) {
				terms.put(WHOM, setJSONArray(komu));
			}
			if (professiya!=null) {
				terms.put(PROFESSION, setJSONArray(professiya));
			}
			if (sobitiya !=null) {
				terms.put(EVENT, setJSONArray(sobitiya));
			}
			if (prazdniki !=null) {
				terms.put(HOLIDAYS, setJSONArray(prazdniki));
			}
			if (nastroenie !=null) {
				terms.put("nastroenie", setJSONArray(nastroenie));
			}
			if (pozhelaniya!=null) {
				terms.put("pozhelaniya", setJSONArray(pozhelaniya));
			}
			if (chto_nravitsya!=null) {
				terms.put(LIKE, setJSONArray(chto_nravitsya));
			}
			if (activ!=null) {
				terms.put(ACTIV, setJSONArray(activ));
			}
			if (activ!=null) {
				terms.put(ACTIV, setJSONArray(activ));
			}
			if (blis!=null) {
				terms.put(BLIS, setJSONArray(blis));
			}
			if (romantika !=null) {
				terms.put(ROMANTIKA, setJSONArray(romantika));
			}
			if (status!=null) {
				terms.put(STATUS, setJSONArray(status));
			}

			JSONObject search_param = new JSONObject();
			// -1 is the "unchanged" sentinel for every numeric field, so an actual value of -1
			// cannot be sent.
			if (age!=-1) {
				search_param.put(AGE, age);
			}
			if (sex!=-1) {
				search_param.put(SEX, sex);
			}
			if (price_min!=-1) {
				search_param.put(PRICE_MIN, price_min);
			}
			if (price_max!=-1) {
				search_param.put(PRICE_MAX, price_max);
			}
			if (geo!=-1) {
				search_param.put(GEO, geo);
			}
			// An empty terms object is left out, so the server does not receive "terms": {}.
			if (terms.length()!=0) {
				search_param.put(TERMS, terms);
			}
			
			JSONObject data = new JSONObject();
			if (search_param.length()!=0) {
				data.put("search_param", search_param);
			}
			if (image!=null) {
				data.put("image", image);
			}
			if (real_name !=null) {
				data.put("real_name", real_name);
			}
			if (family!=null) {
				data.put(FAMILY, family);
			}
			if (otchestvo!=null) {
				data.put("otchestvo", otchestvo);
			}
			if (email!=null) {
				data.put(EMAIL, email);
			}
			if (tel!=null) {
				data.put(TEL, tel);
			}
			if (description!=null) {
				data.put("description", description);
			}
			if (facebook!=null) {
				data.put("facebook", facebook);
			}
			if (vkontakte!=null) {
				data.put("vkontakte", vkontakte);
			}
			if (twitter!=null) {
				data.put("twitter", twitter);
			}
			if (skype!=null) {
				data.put("skype", skype);
			}
			if (ICQ!=null) {
				data.put("ICQ", ICQ);
			}
			// If nothing changed, "data" is omitted and the request holds only the contact id and
			// the header fields.
			if (data.length()!=0) {
				outObject.put(DATA, data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return outObject;
	}
	
	/**
	 * Requests a section by session id alone. Unlike getSectionAllJSON, the session is always sent
	 * here, even when it is -1.
	 */
	public JSONObject getSectionJSON(int sees_id, String token) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, GETSECTION);
			outObject.put(TOKEN, token);
			outObject.put(SESS_ID, sees_id);
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject;
	}
	
	/**
	 * Requests a section by tid, geo, contact and sort order. The session is sent only when it is
	 * not -1, the same rule as in getSearchJSON.
	 */
	public JSONObject getSectionAllJSON(int tid, int geo, int contacts_id, String sort, int sess_id, String token) {
		JSONObject outObject = new JSONObject();
		try {
			outObject.put(VER, 1);
			outObject.put(NAME, GETSECTION);
			outObject.put(TOKEN, token);
			outObject.put("tid", tid);
			outObject.put(GEO, geo);
			outObject.put(CONTACTS_ID, contacts_id);
			outObject.put(SORT, sort);
			if (sess_id!=-1) {
				outObject.put(SESS_ID, sess_id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObject;
	}

}
