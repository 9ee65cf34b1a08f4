/*
 * Sends every API call as one JSON document to a single endpoint and turns the JSON reply into a
 * typed response object. Each public method builds the matching request object, wraps the caller's
 * ApiCallback in an AjaxCallback, and hands both to doRequest. doRequest serializes the request
 * into the form parameter named request and starts the asynchronous call through AQuery. The reply
 * passes through ApiResponseTransformer, which parses it with Gson into the class the method
 * named. The wrapping callback then forwards a non-null object to response() and a null one to
 * error(). The only state shared between calls is the AQuery instance made from the constructor's
 * Context.
 */
package tut.nahodimpodarki.ru.api;

import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tut.nahodimpodarki.ru.api.collections.AddInCollectionRequest;
import tut.nahodimpodarki.ru.api.collections.AddInCollectionResponse;
import tut.nahodimpodarki.ru.api.collections.DelCollectionRequest;
import tut.nahodimpodarki.ru.api.collections.DelCollectionResponse;
import tut.nahodimpodarki.ru.api.collections.GetCollectionRequest;
import tut.nahodimpodarki.ru.api.collections.GetCollectionResponse;
import tut.nahodimpodarki.ru.api.collections.GetRoomRequest;
import tut.nahodimpodarki.ru.api.collections.GetRoomResponse;
import tut.nahodimpodarki.ru.api.contacts.AddContactDateRequest;
import tut.nahodimpodarki.ru.api.contacts.AddContactDateResponse;
import tut.nahodimpodarki.ru.api.contacts.DelContactRequest;
import tut.nahodimpodarki.ru.api.contacts.DelContactResponse;
import tut.nahodimpodarki.ru.api.contacts.GetContactDateRequest;
import tut.nahodimpodarki.ru.api.contacts.GetContactDateResponse;
import tut.nahodimpodarki.ru.api.contacts.GetContactListRequest;
import tut.nahodimpodarki.ru.api.contacts.GetContactListResponse;
import tut.nahodimpodarki.ru.api.contacts.GetContactRequest;
import tut.nahodimpodarki.ru.api.contacts.GetContactResponse;
import tut.nahodimpodarki.ru.api.contacts.Search_Param;
import tut.nahodimpodarki.ru.api.contacts.UpdateContactRequest;
import tut.nahodimpodarki.ru.api.contacts.UpdateContactResponse;
import tut.nahodimpodarki.ru.api.questions.AddAnswerRequest;
import tut.nahodimpodarki.ru.api.questions.AddAnswerResponse;
import tut.nahodimpodarki.ru.api.questions.AddQuestionRequest;
import tut.nahodimpodarki.ru.api.questions.AddQuestionResponse;
import tut.nahodimpodarki.ru.api.questions.DelQuestionRequest;
import tut.nahodimpodarki.ru.api.questions.DelQuestionResponse;
import tut.nahodimpodarki.ru.api.questions.GetQuestionsRequest;
import tut.nahodimpodarki.ru.api.questions.GetQuestionsResponse;
import tut.nahodimpodarki.ru.api.questions.GetSelfQuestionsRequest;
import tut.nahodimpodarki.ru.api.questions.GetSelfQuestionsResponse;

public class ApiClient {
    /**
     * Read once when the class loads: the api.url system property overrides the endpoint,
     * otherwise the built-in default is used, so setting the property after class loading has no
     * effect.
     */
    private static final String URL = System.getProperty("api.url", "https://api.app.example/api.php");
    /**
     * Created in the constructor and reused by every call; doRequest attaches a fresh transformer
     * to it before each request.
     */
    private AQuery aq;
    /**
     * Receives the outcome of one call: response with the parsed object, or error when the parsed
     * object is null.
     */
    public interface ApiCallback<T> {
        void response(T response);
        void error();
    }
    /**
     * Installed by doRequest for each call, so the typed object handed to each AjaxCallback comes
     * from this parsing step.
     */
    public class ApiResponseTransformer implements Transformer {

        /**
         * Decodes data with the platform default charset and lets Gson map the JSON onto type by
         * field name; fields absent from the JSON keep whatever the type's no-argument constructor
         * set, and unknown keys are ignored.
         */
        public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
            Gson g = new GsonBuilder().create();
            T response = g.fromJson(new String(data), type);
            // an empty body yields null; the callbacks report that as an error
            if (response != null) {
                // Logs the class name followed by the object re-serialized as indented JSON, so
                // the log shows what Gson actually filled in rather than the raw body.
                Log.d("ApiClient",response.getClass().getSimpleName() + new GsonBuilder().setPrettyPrinting().create().toJson(response));
            }
            return response;
        }
    }

    /**
     * Only keeps an AQuery built from context; no network work happens until a request method is
     * called.
     */
    public ApiClient(Context context) {

        this.aq = new AQuery(context);
    }



    /**
     * Shared path of every call. Gson serializes the request field by field, including the
     * inherited name, ver and token, so a GetDataRequest becomes a JSON object with name getdata,
     * ver 1, the token and the data list.
     */
    private <T> void doRequest(Object request,Class<T> type,AjaxCallback<T> callback) {

        Map<String, String> params = new HashMap<String,String>();
        Gson g = new Gson();
        String jsonRequest = g.toJson(request);
        // the request body carries the session token, so only its type is logged
        Log.d("ApiRequest",request.getClass().getSimpleName());
        // The whole JSON travels as the value of a single form parameter named request rather than
        // as a raw body.
        params.put("request", jsonRequest);
        // Parameters, URL and expected class must all be set on the callback before ajax() runs,
        // because AQuery takes the request description from the callback.
        callback.params(params);
        callback.url(URL);
        callback.type(type);
        Log.d("ApiClient",request.getClass().getSimpleName());
        // Returns at once; the callback's callback() runs later with whatever the transformer
        // produced.
        aq.transformer(new ApiResponseTransformer()).ajax(callback);
    }

    /**
     * The Integer arguments use -1 for not given and are unboxed in the tests, so none may be
     * null. contact_id wins whenever it is not -1; sex and age are used only if both are given;
     * otherwise the request carries neither. Example: contact_id -1, sex 2, age -1 selects the
     * no-argument request.
     */
    public void getCollection(Integer contact_id, Integer sex, Integer age, final ApiCallback<GetCollectionResponse> callback) {
        AjaxCallback<GetCollectionResponse> cb = new AjaxCallback<GetCollectionResponse>() {

            @Override
            public void callback(String url, GetCollectionResponse response, AjaxStatus status) {
                // A null result goes to error() and anything else to response(); every method
                // below uses this same split.
                if(response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };
        GetCollectionRequest request;
        if (contact_id != -1) {
            request = new GetCollectionRequest(contact_id);
        }  else if ((sex != -1) && (age != -1)) {
            request = new GetCollectionRequest(sex, age);
        } else {
            request = new GetCollectionRequest();
        }
        doRequest(request, GetCollectionResponse.class,cb);
    }

    /**
     * Unlike getCollection, sex and age are sent even when they are -1 as long as contact_id is
     * -1; for example contact_id -1, sex 1, age -1 sends sex 1 and age -1.
     */
    public void getSelfQuestions(Integer contact_id, Integer sex, Integer age, final ApiCallback<GetSelfQuestionsResponse> callback) {
        AjaxCallback<GetSelfQuestionsResponse> cb = new AjaxCallback<GetSelfQuestionsResponse>() {

            @Override
            public void callback(String url, GetSelfQuestionsResponse response, AjaxStatus status) {
                if(response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };
        GetSelfQuestionsRequest request;
        if (contact_id != -1) {
            request = new GetSelfQuestionsRequest(contact_id);
        } else {
            request = new GetSelfQuestionsRequest(sex, age);
        }
        doRequest(request, GetSelfQuestionsResponse.class,cb);
    }

    /**
     * Here a contact counts only when contact_id is positive, so both 0 and -1 fall back to the
     * sex and age variant; nid goes into both variants.
     */
    public void addToCollection(int nid, int contact_id,int sexId,int ageId, final ApiCallback<AddInCollectionResponse> callback) {
        AjaxCallback<AddInCollectionResponse> cb = new AjaxCallback<AddInCollectionResponse>() {

            @Override
            public void callback(String url, AddInCollectionResponse response, AjaxStatus status) {
                if(response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };
        AddInCollectionRequest request;
        if (contact_id > 0) {
            request = new AddInCollectionRequest(nid,contact_id);
        } else {
            request = new AddInCollectionRequest(nid,sexId,ageId);
        }
        doRequest(request, AddInCollectionResponse.class,cb);
    }

    /**
     * Builds the request from id alone, with no branching, so the caller's value is sent as given.
     */
    public void delQuestion(Integer id, final ApiCallback<DelQuestionResponse> callback) {
        AjaxCallback<DelQuestionResponse> cb = new AjaxCallback<DelQuestionResponse>() {

            @Override
            public void callback(String url, DelQuestionResponse response, AjaxStatus status) {
                if(response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };
        doRequest(new DelQuestionRequest(id), DelQuestionResponse.class,cb);
    }

    /**
     * Same choice as addToCollection: contact_id above 0 selects the contact variant, otherwise
     * sexId and ageId are sent. contact_id is unboxed in the test, so it must not be null.
     */
    public void addQuestion(Integer nid, Integer contact_id, Integer sexId, Integer ageId, final ApiCallback<AddQuestionResponse> callback) {
        AjaxCallback<AddQuestionResponse> cb = new AjaxCallback<AddQuestionResponse>() {

            @Override
            public void callback(String url, AddQuestionResponse response, AjaxStatus status) {
                if(response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };
        AddQuestionRequest request;
        if (contact_id > 0) {
            request = new AddQuestionRequest(nid,contact_id);
        } else {
            request = new AddQuestionRequest(nid,sexId,ageId);
        }
        doRequest(request, AddQuestionResponse.class,cb);
    }




    /**
     * Takes no contact, sex or age, unlike addToCollection, so nid alone identifies what is
     * removed.
     */
    public void delCollection(Integer nid,final ApiCallback<DelCollectionResponse> callback) {
        AjaxCallback<DelCollectionResponse> cb = new AjaxCallback<DelCollectionResponse>() {

            @Override
            public void callback(String url, DelCollectionResponse response, AjaxStatus status) {
                if(response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };
        doRequest(new DelCollectionRequest(nid), DelCollectionResponse.class,cb);
    }



    /**
     * All three selectors are passed through unchanged; this method makes no choice between
     * contact and sex and age.
     */
    public void getRoom(Integer contact_id,Integer sexId,Integer ageId,final ApiCallback<GetRoomResponse> callback) {
        AjaxCallback<GetRoomResponse> cb = new AjaxCallback<GetRoomResponse>() {

            @Override
            public void callback(String url, GetRoomResponse response, AjaxStatus status) {
                if (response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };

        doRequest(new GetRoomRequest(contact_id, sexId, ageId), GetRoomResponse.class, cb);
    }



    /**
     * filter is forwarded as given; this method neither inspects it nor supplies a default.
     */
    public void getQuestions(String filter,final ApiCallback<GetQuestionsResponse> callback) {
        AjaxCallback<GetQuestionsResponse> cb = new AjaxCallback<GetQuestionsResponse>() {

            @Override
            public void callback(String url, GetQuestionsResponse response, AjaxStatus status) {
                if (response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };


        doRequest(new GetQuestionsRequest(filter), GetQuestionsResponse.class, cb);
    }


    public void getContact(Integer contactId, final ApiCallback<GetContactResponse> callback) {
        AjaxCallback<GetContactResponse> cb = new AjaxCallback<GetContactResponse>() {

            @Override
            public void callback(String url, GetContactResponse response, AjaxStatus status) {
                if (response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };


        doRequest(new GetContactRequest(contactId), GetContactResponse.class, cb);
    }

    /**
     * The two overloads differ only in the payload: a free-form JsonObject here and a Search_Param
     * in the next one. Both take the contact id as a String, unlike getContact and delContact.
     */
    public void updateContact(String contactId,JsonObject data, final ApiCallback<UpdateContactResponse> callback) {
        AjaxCallback<UpdateContactResponse> cb = new AjaxCallback<UpdateContactResponse>() {

            @Override
            public void callback(String url, UpdateContactResponse response, AjaxStatus status) {
                if (response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };


        doRequest(new UpdateContactRequest(contactId,data), UpdateContactResponse.class, cb);
    }
    public void updateContact(String contactId,Search_Param search_param, final ApiCallback<UpdateContactResponse> callback) {
        AjaxCallback<UpdateContactResponse> cb = new AjaxCallback<UpdateContactResponse>() {

            @Override
            public void callback(String url, UpdateContactResponse response, AjaxStatus status) {
                if (response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };


        doRequest(new UpdateContactRequest(contactId,search_param), UpdateContactResponse.class, cb);
    }

    public void delContact(Integer contactId,  final ApiCallback<DelContactResponse> callback) {
        AjaxCallback<DelContactResponse> cb = new AjaxCallback<DelContactResponse>() {

            @Override
            public void callback(String url, DelContactResponse response, AjaxStatus status) {
                if (response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };


        doRequest(new DelContactRequest(contactId), DelContactResponse.class, cb);
    }


    /**
     * question_id, answer and geo go straight into the request; the method adds no checks or
     * defaults.
     */
    public void addAnswer(Integer question_id,Integer answer,Integer geo, final ApiCallback<AddAnswerResponse> callback) {
        AjaxCallback<AddAnswerResponse> cb = new AjaxCallback<AddAnswerResponse>() {

            @Override
            public void callback(String url, AddAnswerResponse response, AjaxStatus status) {
                if (response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };


        doRequest(new AddAnswerRequest(question_id,answer,geo), AddAnswerResponse.class, cb);
    }


    /**
     * date is passed as a String, so its format is whatever the caller supplies; no parsing
     * happens here.
     */
    public void addContactDate(Integer contactId, String date, Integer term, String description, final ApiCallback<AddContactDateResponse> callback) {
        AjaxCallback<AddContactDateResponse> cb = new AjaxCallback<AddContactDateResponse>() {

            @Override
            public void callback(String url, AddContactDateResponse response, AjaxStatus status) {
                if (response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };

        doRequest(new AddContactDateRequest(contactId,date,term,description), AddContactDateResponse.class, cb);
    }


    /**
     * Asks for several dates in one call by passing the whole id list.
     */
    public void getContactDate(List<Integer> date_ids, final ApiCallback<GetContactDateResponse> callback) {
        AjaxCallback<GetContactDateResponse> cb = new AjaxCallback<GetContactDateResponse>() {

            @Override
            public void callback(String url, GetContactDateResponse response, AjaxStatus status) {
                if (response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };

        doRequest(new GetContactDateRequest(date_ids), GetContactDateResponse.class, cb);
    }


    /**
     * Takes no arguments, so the request carries no filter of its own.
     */
    public void getContactList(final ApiCallback<GetContactListResponse> callback) {
        AjaxCallback<GetContactListResponse> cb = new AjaxCallback<GetContactListResponse>() {

            @Override
            public void callback(String url, GetContactListResponse response, AjaxStatus status) {
                if (response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };

        doRequest(new GetContactListRequest(), GetContactListResponse.class, cb);
    }

    /**
     * Fetches the two values named in GetDataRequest; the reply's data holds count_in_collection
     * and days_of_next_event.
     */
    public void getData(final ApiCallback<GetDataResponse> callback) {
        AjaxCallback<GetDataResponse> cb = new AjaxCallback<GetDataResponse>() {

            @Override
            public void callback(String url, GetDataResponse response, AjaxStatus status) {
                if (response != null) {
                    callback.response(response);
                } else {
                    callback.error();
                }

            }
        };

        doRequest(new GetDataRequest(), GetDataResponse.class, cb);
    }









}
