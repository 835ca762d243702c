/*
 * Checks CglibBean copying into an Item, from a bean or a map, into a new or a given object. It
 * also covers an optional value converter, a list mixing beans and maps, and null source and
 * target.
 */
package shz.spring.cglib;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import example.Item;

class CglibBeanTest {
    private static Item item(String code, String label) {
        Item item = new Item();
        item.setCode(code);
        item.setLabel(label);
        return item;
    }

    @Test
    void copiesBeansAndMaps() {
        Item copy = CglibBean.copy(item("M", "Male"), new Item());
        assertThat(copy).extracting(Item::getCode, Item::getLabel).containsExactly("M", "Male");
        // Map keys with no matching property, such as other, are ignored, and properties with no
        // key stay null.
        assertThat(CglibBean.copy(Map.of("code", "F", "other", 1), Item.class)).extracting(Item::getCode, Item::getLabel).containsExactly("F", null);
        // The converter's third argument is the setter's name, so F becomes setCode:F.
        assertThat(CglibBean.copy(Map.of("code", "F"), new Item(), (value, type, context) -> context + ":" + value).getCode()).isEqualTo("setCode:F");
        // A list may mix beans and maps, and the copies keep its order.
        assertThat(CglibBean.copies(List.of(item("M", null), Map.of("code", "F")), Item.class)).extracting(Item::getCode).containsExactly("M", "F");
    }

    @Test
    void nullTargetGivesNullAndNullSourceKeepsTarget() {
        Item target = item("M", "Male");
        // A null target gives null, and a null source returns the target untouched.
        assertThat(CglibBean.copy(item("F", null), (Item) null)).isNull();
        assertThat(CglibBean.copy(null, target)).isSameAs(target).extracting(Item::getCode).isEqualTo("M");
    }
}
