// Part of the backend's replacement: a passenger's booking lists, trip details, ratings, drop changes and invoices.
package backend;

class TripHistory {

    TripHistory(Backend backend) {
    }
}
