/*
 * Wraps a single Content object in a field named template.
 */
package com.iflytek.cyber.car.model;

import com.iflytek.cyber.iot.show.core.model.Content;

public class TemplateContent {
    public Content template;
}
