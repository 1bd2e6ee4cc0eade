/*
 * Plain mutable holder; Lombok's chained accessors make each setter return this, so several fields
 * can be set in one expression.
 */
package com.company.product.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * One supported locale, as listed in localization/locale-configuration.json.
 */
@Getter
@Setter
@Accessors(chain = true)
public class LocaleConfiguration {
    private String locale;
    private String displayName;
    private String name;
    private String description;
    private int order;
}
