/*
 * Declares an empty class with no fields or methods.
 */
package com.home.softoutfit.api.maps;

public class MapService {

}
