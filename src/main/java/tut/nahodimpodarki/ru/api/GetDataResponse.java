/*
 * Reply to getdata, carrying the two requested values under data.
 */
package tut.nahodimpodarki.ru.api;

public class GetDataResponse extends BaseResponse {
    public class Data{
        public Integer count_in_collection = 0;
        public Integer days_of_next_event = -1;

    }
    public Data data;
}
