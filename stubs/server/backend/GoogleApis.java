// Part of the backend's replacement: Google's web APIs (geocode, place autocomplete and details, directions, distance matrix,
// nearby search), computed from the coordinates and text asked for and a small gazetteer.
package backend;

class GoogleApis {

    GoogleApis(Backend backend) {
    }
}
