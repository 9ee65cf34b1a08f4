/*
 * Reply describing one contact, read by Gson into private fields and exposed through getters. Its
 * nested Search_Param shadows the package-level class of the same name, so getSearch_param returns
 * the nested type. That nested type's terms field uses the package-level Terms. Any key absent
 * from the reply leaves its field null, and no zero default is filled in for the Integer fields.
 */
package tut.nahodimpodarki.ru.api.contacts;

import tut.nahodimpodarki.ru.api.BaseResponse;

public class GetContactResponse extends BaseResponse {

    public String getName() {
        return name;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getFamily() {
        return family;
    }

    public String getOtchestvo() {
        return otchestvo;
    }

    public String getEmail() {
        return email;
    }

    public String getTel() {
        return tel;
    }

    public String getDescription() {
        return description;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getVkontakte() {
        return vkontakte;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getSkype() {
        return skype;
    }

    public String getICQ() {
        return ICQ;
    }

    public Integer getCount_in_collection() {
        return count_in_collection;
    }


    public String getImage() {
        return image;
    }

    /**
     * Returns the nested GetContactResponse.Search_Param, not the package-level one, so the result
     * cannot be passed where that type is needed, such as to UpdateContactRequest.
     */
    public Search_Param getSearch_param() {
        return search_param;
    }

    /**
     * Differs from the package-level Search_Param, which sends the same "activ" key: it has no
     * setters, so it is only filled from a reply.
     */
    public class Search_Param {
        private Integer sex;
        private Integer age;
        private Integer price_min;
        private Integer price_max;
        private Integer activ;
        private Integer blis;
        private Integer romantika;
        private Integer status;
        /**
         * Declared as the package-level Terms, the same type the writable Search_Param uses.
         */
        private Terms terms;

        public Integer getSex() {
            return sex;
        }

        public Integer getAge() {
            return age;
        }

        public Integer getPrice_min() {
            return price_min;
        }

        public Integer getPrice_max() {
            return price_max;
        }

        public Integer getActiv() {
            return activ;
        }

        public Integer getBlis() {
            return blis;
        }

        public Integer getRomantika() {
            return romantika;
        }

        public Integer getStatus() {
            return status;
        }

        public Terms getTerms() {
            return terms;
        }
    }

    private String name;
    private String real_name;
    private String family;
    private String otchestvo;
    private String email;
    private String tel;
    private String description;
    private String facebook;
    private String vkontakte;
    private String twitter;
    private String skype;
    private String ICQ;
    private Integer count_in_collection;
    /**
     * Has no getter, so the value Gson reads into this field is not exposed by this class.
     */
    private Integer day_of_next_event;

    private String image;
    private Search_Param search_param;
}
