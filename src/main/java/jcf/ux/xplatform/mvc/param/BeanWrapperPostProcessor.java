package jcf.ux.xplatform.mvc.param;

import org.springframework.beans.BeanWrapper;

/**
 * Bean Property Access 되기전 처리를 하고 싶을 때 사용한다.
 */
public interface BeanWrapperPostProcessor {
    void postProcess(BeanWrapper bw);
}
