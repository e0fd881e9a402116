/*
 * Plain mutable holder for an EPUB book's metadata: title, author, description, language,
 * publisher, subject, identifier, and the cover as both a path and raw bytes, all kept in public
 * fields without validation.
 */
package com.elnoren.reader.epub.nativeapi;

public class EpubInfo {
    /* 书名 */
    public String title;

    /* 封面图片路径 */
    public String coverPath;

    /**
     * Raw cover image bytes; toString leaves this field out, so printing an instance never dumps
     * the image data.
     */
    public byte[] coverData;

    /* 作者 */
    public String creator;

    /* 简介 */
    public String description;

    /* 书籍语言 */
    public String language;

    /* 附属作者 */
    public String contributor;

    /* 出版商 */
    public String publisher;

    /* 关键词 */
    public String subject;

    public String identifier;

    @Override
    public String toString() {
        // Null fields print as the word null inside the quotes, for example title='null'.
        return "EpubInfo{" +
                "title='" + title + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", creator='" + creator + '\'' +
                ", description='" + description + '\'' +
                ", language='" + language + '\'' +
                ", contributor='" + contributor + '\'' +
                ", publisher='" + publisher + '\'' +
                ", subject='" + subject + '\'' +
                ", identifier='" + identifier + '\'' +
                '}';
    }
}
