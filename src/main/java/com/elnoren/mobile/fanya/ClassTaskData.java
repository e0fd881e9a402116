package com.elnoren.mobile.fanya;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import java.util.List;

/**
 * Paged PPT / teaching-plan list answer: {"result":1,"data":{"totalCount":3,"list":[...]}};
 * totalCount is the number of pages.
 */
public class ClassTaskData extends CourseBaseResponse {

    private PptPage data;

    public PptPage getData() {
        return data;
    }

    public void setData(PptPage data) {
        this.data = data;
    }

    public static class PptPage {

        private int totalCount;
        private List<ClassPPT> list;

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public List<ClassPPT> getList() {
            return list;
        }

        public void setList(List<ClassPPT> list) {
            this.list = list;
        }
    }
}
