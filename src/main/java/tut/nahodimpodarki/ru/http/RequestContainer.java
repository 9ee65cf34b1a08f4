package tut.nahodimpodarki.ru.http;

import android.util.Log;

import java.net.URL;
import java.util.List;

import tut.nahodimpodarki.ru.MainActivity;
import tut.nahodimpodarki.ru.data.Frendlist;
import tut.nahodimpodarki.ru.functions.JSONConverter;

/**
 * Класс RequestContainer, для упаковки запросов
 */
public class RequestContainer {
	/**
	 * Stored on the container only; the factories never pass it to JSONConverter. It lets a shared
	 * listener use getType to tell which kind of request a response belongs to.
	 */
	public enum RequestType {
		FirstStart, 			//регистрация устройства
		RegUser, 				//регистрация пользователя
		EventGift, 				//событие - запрос первого экрана с выбором событий и подарков
		Autorization,			//авторизация пользователя
		Frendlist,				//получить список друзей
		Search,					//поиск друзей 
		CheckVer, 				//проверка версии списка праздников
		Update,					//загрузка списка праздников
		GeoData,				//запрос данных по геолокации
		sendContacts,			//отправка списка контактов на сервер
		addCollection,			//добавить надежду
		getCollectionContacts, 	//получить колекцию надежд
		AskQuestion,			// Задать вопрос
		delQuestion,			//удалить вопрос
		deleteCollection,		//удалить элемент из коллекции
		selfQuestion,			//получить вопросы и контакт
		getRoomCollection, 		//получить комнаты для контакта
		answerQuestion,			//ответить на вопрос
		getWindowGift,			//получить список контактов по правилам поиска
		addContacts,			//добавление контакта
		ubdateContacts,			//обновление контакта
		getSection,				//получить списки разделов
		getSectionAll			//получить контакты разделов
	};

	/**
	 * Every factory uses this one endpoint; requests differ only by the JSON body.
	 */
	public static final String serverName = System.getProperty("api.url", "https://api.service.example/api.php");

	public RequestType requestType; //тип запроса
	/**
	 * Every factory sets POST again; HTTPChannel enables request output only when this is exactly
	 * POST.
	 */
	private String method = "POST"; //метод передачи (POST или GET)
	private String response; //переменная для ответа
	/**
	 * One converter shared by all containers, including those built on different threads.
	 */
	private static JSONConverter mJSONConverter = new JSONConverter(); //создать объект JSONConverter
	private ResponseListener respListener; //ResponseListener
	/**
	 * Public; whatever is here when the worker takes the container is what gets sent, and null
	 * means no body is written.
	 */
	public String request; //данные запроса	
	/**
	 * Public and read by getURL only when the request is sent, so changing it after queuing still
	 * changes the address used.
	 */
	public String requestURL; //URL сервера
	
	/**
	 * Получить URL сервера
	 */
	public URL getURL() {
		URL retURL = null;
		try {
			retURL = new URL(requestURL);
		} catch (Exception e) {
			Log.e(MainActivity.TAG, "Exception: ", e);
		}
		return retURL;
	}

	/**
	 * Полчить тип запроса
	 * @return RequestType
	 */
	public RequestType getType() {
		return requestType;
	}

	/**
	 * Установить ResponseListener
	 * @param rl - ResponseListener
	 */
	public void setResponseListener(ResponseListener rl) {
		respListener = rl;
	}

	/**
	 * Получить ответ на запрос
	 * @return response - строка с данными ответа сервера
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * Сохранить ответ сервера и уведомить ResponseListener
	 * @param resp
	 */
	public void setResponse(String resp) {
		response = resp;
		if (respListener != null) {
			respListener.Response(this);
		}
	}
	
	/**
	 * Получить Data POST
	 * @return request
	 */
	public String getPostData() {
		return request;
	}

	/**
	 * Регистрация устройства (первый запуск).
	 * @param phone
	 * @return RequestContainer
	 */
	public static RequestContainer getRegAppRequest(String phone) {
		// Pattern for all factories below: a new POST container for serverName whose body is the
		// form field request set to the converter's JSON. If building the JSON throws, the error
		// is logged and null is returned, so callers must check for null before SendRequest.
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.FirstStart;
		rc.requestURL = serverName;
		rc.method = "POST";
		
		try {
			rc.request = "request="+ mJSONConverter.getAppRegJSON(phone);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Регистрация пользователя
	 * @param email
	 * @param sex
	 * @param age
	 * @param appid
	 * @return RequestContainer
	 */
	public static RequestContainer getRegUserRequest(String email, int sex, int age, int appid) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.RegUser;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			// sex and age are passed through as plain ints; no range check is done here.
			rc.request = "request="+ mJSONConverter.getUserRegJSON(email, sex, age, appid);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}	
	
	/**
	 * Авторизация пользователя
	 * @param login
	 * @param pass
	 * @return RequestContainer
	 */
	public static RequestContainer getAutorizationRequest(String login, String pass) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.Autorization;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getAutorizationJSON(login, pass);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Добавить колекцию
	 * @param token
	 * @param nid
	 * @param contacts_id
	 * @param sex
	 * @param age
	 * @return RequestContainer
	 */
	public static RequestContainer getAddCollectionRequest(String token, int nid, int contacts_id, int sex, int age) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.addCollection;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getAddCollectionJSON( token, nid, contacts_id, sex, age);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
		
	}
	
	/**
	 * Удалить коллекцию
	 * @param nid
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getDeleteCollectionRequest(int nid, String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.deleteCollection;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getDeleteCollectionJSON(nid,token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Получить коллекцию контакта
	 * @param id_contacts
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getCollectionContactsRequest(int id_contacts, String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.getCollectionContacts;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getCollectionContactsJSON(id_contacts,token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Получить вопросы и контакт
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getSelfQuestionRequest(String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.selfQuestion;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getSelfQuestionJSON(token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Добавить контакт
	 * @param komu
	 * @param professiya
	 * @param sobitiya
	 * @param prazdniki
	 * @param nastroenie
	 * @param pozhelaniya
	 * @param chto_nravitsya
	 * @param activ
	 * @param blis
	 * @param romantika
	 * @param status
	 * @param age
	 * @param sex
	 * @param price_min
	 * @param price_max
	 * @param geo
	 * @param image
	 * @param name
	 * @param real_name
	 * @param family
	 * @param otchestvo
	 * @param email
	 * @param tel
	 * @param description
	 * @param facebook
	 * @param vkontakte
	 * @param twitter
	 * @param skype
	 * @param ICQ
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getAddContactsRequest(int[] komu, int[] professiya, int[] sobitiya, int[] prazdniki, int[] nastroenie, int[] pozhelaniya, int[] chto_nravitsya, Integer activ, Integer blis, Integer romantika, Integer status, int age, int sex, int price_min, int price_max, int geo, String image, String name, String real_name, String family, String otchestvo, String email, String tel, String description, String facebook, String vkontakte, String twitter, String skype, String ICQ, String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.addContacts;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			// activ, blis, romantika and status are Integer, so they may be null; the int arrays
			// and Strings go to the converter unchanged.
			rc.request = "request="+ mJSONConverter.getAddContactsJSON(komu, professiya, sobitiya, prazdniki, nastroenie, pozhelaniya, chto_nravitsya, activ, blis, romantika, status, age, sex, price_min, price_max, geo, image, name, real_name, family, otchestvo, email, tel, description, facebook, vkontakte, twitter, skype, ICQ, token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Обновить инф-ю контакта
	 * @param contact_id
	 * @param komu
	 * @param professiya
	 * @param sobitiya
	 * @param prazdniki
	 * @param nastroenie
	 * @param pozhelaniya
	 * @param chto_nravitsya
	 * @param activ
	 * @param blis
	 * @param romantika
	 * @param status
	 * @param age
	 * @param sex
	 * @param price_min
	 * @param price_max
	 * @param geo
	 * @param image
	 * @param name
	 * @param real_name
	 * @param family
	 * @param otchestvo
	 * @param email
	 * @param tel
	 * @param description
	 * @param facebook
	 * @param vkontakte
	 * @param twitter
	 * @param skype
	 * @param ICQ
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getContactsUpdateRequest(int contact_id, int[] komu, int[] professiya, int[] sobitiya, int[] prazdniki, int[] nastroenie, int[] pozhelaniya, int[] chto_nravitsya, int[] activ, int[] blis, int[] romantika, int[] status, int age, int sex, int price_min, int price_max, int geo, String image, String name, String real_name, String family, String otchestvo, String email, String tel, String description, String facebook, String vkontakte, String twitter, String skype, String ICQ, String token) {
		// Same fields as getAddContactsRequest plus contact_id, but activ, blis, romantika and
		// status are int arrays here rather than single Integer values.
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.ubdateContacts;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getContactsUpdateJSON(contact_id, komu, professiya, sobitiya, prazdniki, nastroenie, pozhelaniya, chto_nravitsya, activ, blis, romantika, status, age, sex, price_min, price_max, geo, image, name, real_name, family, otchestvo, email, tel, description, facebook, vkontakte, twitter, skype, ICQ, token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Получить список разделов
	 * @param sess_id
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getSectionRequest(int sess_id, String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.getSection;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getSectionJSON(sess_id, token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Получить список контактов разделов
	 * @param tid
	 * @param geo
	 * @param contects_id
	 * @param sort
	 * @param sess_id
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getSectionAllRequest(int tid, int geo, int contects_id, String sort, int sess_id, String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.getSectionAll;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getSectionAllJSON(tid, geo, contects_id, sort, sess_id, token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Задать вопрос
	 * @param id_contacts
	 * @param nid
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getAskQuestionRequest(int id_contacts, int nid, String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.AskQuestion;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getAskQuestionJSON(id_contacts, nid, token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Ответить на вопрос
	 * @param id_question
	 * @param answer
	 * @param geo
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getAnswerQuestionRequest(int id_question, int answer, int geo, String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.answerQuestion;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getAnswerQuestionJSON(id_question, answer, geo, token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Удалить вопрос
	 * @param id
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getDeleteQuestionRequest(List<Integer> id, String token) {
		// The whole list of ids goes into one request, so several questions are removed in a
		// single call.
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.delQuestion;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getDeleteQuestionJSON(id, token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Получить комнаты для контакта
	 * @param id_contacts
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getRoomCollectionRequest(int id_contacts, String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.getRoomCollection;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getRoomCollectionJSON(id_contacts,  token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Получить список контактов по поиску
	 * @param contacts_id
	 * @param nid
	 * @param sex
	 * @param age
	 * @param geo
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getWindowsGiftRequest(int contacts_id, int nid, int sex, int age, int geo, String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.getWindowGift;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getWindowsGiftJSON(contacts_id, nid, sex, age, geo, token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Запрос первого экрана с выбором событий и подарков 
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getEventGiftRequest(String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.EventGift;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getEventGiftJSON(token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Получить список друзей
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getFrendlistRequest(String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.Frendlist;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getFrendlistJSON(token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Запрос данных по геолокации
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getGeoData(String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.GeoData;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getGeodataJSON(token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Отправка списка друзей на сервер
	 * @param frendList
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer setContactData(List<Frendlist> frendList, String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.sendContacts;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			// The whole contact list goes into one body; a long list makes one large request.
			rc.request = "request="+ mJSONConverter.setContactData(frendList, token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Поиск друзей
	 * @param idContacts
	 * @param age
	 * @param sex
	 * @param price_min
	 * @param price_max
	 * @param geo
	 * @param whom
	 * @param events
	 * @param holidays
	 * @param like
	 * @param active
	 * @param blis
	 * @param romantika
	 * @param status
	 * @param profession
	 * @param limit
	 * @param sess_id
	 * @param token
	 * @return RequestContainer
	 */
	public static RequestContainer getSearchRequest(int idContacts, int age, int sex, int price_min, int price_max, int geo , int[] whom, int[] events, int[] holidays, int[] like, Integer active, Integer blis, Integer romantika, Integer status, int[] profession, int limit, int sess_id, String token) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.Search;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			// active, blis, romantika and status are Integer, so they may be null, as in
			// getAddContactsRequest.
			rc.request = "request="+ mJSONConverter.getSearchJSON(idContacts, age, sex, price_min, price_max, geo, whom, events, holidays, like, active, blis, romantika, status, profession, limit, sess_id, token);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}

	/**
	 * Проверка версии списка праздников
	 * @return RequestContainer
	 */
	public static RequestContainer getCheckVerRequest() {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.CheckVer;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			// Takes no input; the body is built entirely by the converter.
			rc.request = "request="+ mJSONConverter.getCheckJSON();
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}
	
	/**
	 * Загрузка списка праздников
	 * @param vid
	 * @return RequestContainer
	 */
	public static RequestContainer getUpdateRequest(int[] vid) {
		RequestContainer rc = new RequestContainer();
		rc.requestType = RequestType.Update;
		rc.requestURL = serverName;
		rc.method = "POST";
		try {
			rc.request = "request="+ mJSONConverter.getUpdateJSON(vid);
		} catch (Exception ex) {
			Log.e(MainActivity.TAG, "", ex);
			rc = null;
		}
		return rc;
	}

	/**
	 * Получить метод передачи (GET/POST)
	 * @return method - GET/POST
	 */
	public String getMethod() {
		// No setter exists and every assignment is POST, so every container reports POST.
		return method;
	}

	@Override
	public String toString() {
		// Includes the full POST body when present, so logging a container logs whatever the
		// factory put into the JSON.
		StringBuffer sb = new StringBuffer();

		sb.append("RequestType: " + requestType);
		sb.append("\nURL: " + requestURL);
		if (request != null) {
			sb.append("\nPOST Data: " + request);
		}
		return sb.toString();
	}
}
