package cn.sydano.bsbase.weight.tabBar.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The host activity's static int[] of the tab titles' string resources, in tab order; read by
 * {@link cn.sydano.bsbase.weight.tabBar.BSTabBar}.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Titles {
}
