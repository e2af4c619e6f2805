// Stand-in for the install4j API (not served by any registry).
package com.install4j.api.formcomponents;

public interface FormComponent {
    void setVisible(boolean visible);
}
