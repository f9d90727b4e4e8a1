/*
 * Maps each of three delivery modes to a one-byte code and a display label.
 */
package zalritia.dm.deviceapi.xml;

public enum DeliveryMode {
        TMA((byte) 0x02, "Teacher Managed Assessment"),
        SMA((byte) 0x01, "Student Managed Assessment"),
        TLSMA((byte) 0x11, "Teacher Led SMA");

        private byte value;

        private String description = "";

        private DeliveryMode(byte value, String description) {
                this.value = value;
                this.description = description;
        }

        public byte getValue() {
                return value;
        }

        /**
         * Returns the label, so TMA prints as Teacher Managed Assessment rather than TMA; name()
         * still gives the constant.
         */
        @Override
        public String toString() {
                return description;
        }
}
