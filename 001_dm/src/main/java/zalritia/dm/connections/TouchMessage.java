/*
 * A DeviceMessage that reports which touch it belongs to, second through sixth, by asking its
 * transducer.
 */
package zalritia.dm.connections;

public class TouchMessage extends DeviceMessage {

    public boolean isSecondTouch() {
        return getTransducer().isSecondary();
    }

    public boolean isThirdTouch() {
        return getTransducer().isThird();
    }

    public boolean isFourthTouch() {
        return getTransducer().isFour();
    }

    public boolean isFifthTouch() {
        return getTransducer().isFive();
    }

    public boolean isSixthTouch() {
        return getTransducer().isSix();
    }

}
