// Stand-in for the Baidu location demo's LocationService (not served): the app only declares a field of this type.
package com.baidu.location.service;

public class LocationService {
}
