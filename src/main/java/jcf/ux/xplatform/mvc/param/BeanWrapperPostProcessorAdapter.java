package jcf.ux.xplatform.mvc.param;

import org.springframework.beans.BeanWrapper;

/**
 * Do nothing. template design pattern.
 */
public class BeanWrapperPostProcessorAdapter implements BeanWrapperPostProcessor {
    public void postProcess(BeanWrapper bw) {
    }
}
