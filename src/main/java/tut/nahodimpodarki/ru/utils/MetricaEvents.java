/*
 * Declares 23 event constants with no fields or methods, so each constant carries only its name
 * and ordinal. Reordering the constants changes their ordinals.
 */
package tut.nahodimpodarki.ru.utils;

public enum MetricaEvents {
    StartAppEvent,
    SplashSearchEvent,
    SplashFriendsEvent,
    SplashAdvicesEvent,
    SplashSearchForMeEvent,
    SplashSiteEvent,
    VirtualContactEvent,
    ShareEvent,
    ContactsSearchEvent,
    ContactsSearchForMeEvent,
    ContactsGetTelBookEvent,
    ContactsAddNewEvent,
    AdvicesYesEvent,
    AdvicesNoEvent,
    SearchParamsSaveEvent,
    SearchParamsFindEvent,
    GiftsAddToCollectionEvent,
    GiftsAddQuestionEvent,
    GiftsShowDetailsEvent,
    GiftsShowSectionEvent,
    GiftDetailsAddToCollectionEvent,
    GiftDetailsGotoSiteEvent,
    CollectionButtonEvent
}
