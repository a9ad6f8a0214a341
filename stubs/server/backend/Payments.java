// Part of the backend's replacement: wallet, saved cards, promo codes, fares and the stand-in payment pages.
package backend;

class Payments {

    Payments(Backend backend) {
    }
}
