/*
 * Stand-in for the content repository's schema type (see stubs/ in the README): a version's expiration date,
 * empty when no value is set.
 */
package com.qualara.repository.schema.jaxb;

import javax.xml.datatype.XMLGregorianCalendar;

public class ExpirationDate {

    private XMLGregorianCalendar value;

    public void setValue(XMLGregorianCalendar value) {
        this.value = value;
    }
}
