/*
 * Declares one callback, showComment, taking a Place.
 */
package com.welrevex.ru.ab;

import com.welrevex.ru.ab.Elem.Place;

public interface onPlaceEventListener

{
    void showComment(Place p);
}
