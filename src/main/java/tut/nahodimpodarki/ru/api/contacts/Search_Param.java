/*
 * Search filters for a contact that code can build, edit and send, for example inside
 * UpdateContactRequest; the same class is also read from contact list replies.
 */
package tut.nahodimpodarki.ru.api.contacts;

import com.google.gson.annotations.SerializedName;

public class Search_Param {
    /**
     * Named active in Java, but read and written under the key "activ".
     */
    @SerializedName("activ")
    public Integer active;
    public Integer blis;
    public Integer age;
    public Integer romantika;
    public Integer status;
    public Integer price_max;
    public Integer price_min;
    public Integer sex;
    public Terms terms;

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Integer getBlis() {
        return blis;
    }

    public void setBlis(Integer blis) {
        this.blis = blis;
    }

    public Integer getRomantika() {
        return romantika;
    }

    public void setRomantika(Integer romantika) {
        this.romantika = romantika;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Search_Param() {
    }

    /**
     * Sets only sex and age; the other fields stay null.
     */
    public Search_Param(Integer sex, Integer age) {
        this.sex = sex;
        this.age = age;
    }
}
