// Part of the backend's replacement: the passenger's profile and notifications.
package backend;

class Profiles {

    Profiles(Backend backend) {
    }
}
