/*
 * Holds the catalogue data for one book as a plain serializable bean: identity and text fields,
 * image references, category, counters and several price tables. Each field has a getter and a
 * setter that only read or write it, with no checks. Every field is an int or a String, so default
 * Java serialization covers the whole object, and any field added later must be serializable too.
 * An int that was never set reads as 0, and a String that was never set reads as null.
 */
package com.velrelor.entity;

import java.io.Serializable;

public class Book implements Serializable {

	private int id;// bookid，书籍id
	/**
	 * Kept as a raw int; no values are defined or checked here.
	 */
	private int state;
	/**
	 * Set this before the book reaches DownEngine, because startLoad calls getName().hashCode() to
	 * name the download folder, and a null name would throw there.
	 */
	private String name;
	private String auther;
	private String reader;
	private String describe;// 简介,
	/**
	 * cover and bigImg hold two image references as plain strings; nothing here builds or checks
	 * them.
	 */
	private String cover;
	private String bigImg;
	private String categoryName;// 书本分类
	private int categoryId;

	/**
	 * A single price, kept apart from the tables below that are split by period.
	 */
	private int price;
	private int gradeAdd;// 评价加分数
	private int history;// 历史记录
	private int startPosition;// 书籍播放起始位置

	/**
	 * Four price tiers by period: month, season, year and lifetime. The same four periods repeat
	 * in each group below.
	 */
	private int price_month;
	private int price_season;
	private int price_year;
	private int price_lifetime;

	/**
	 * The cash_ group mirrors the price_ periods; both are plain ints, and nothing links their
	 * values.
	 */
	private int cash_month;
	private int cash_season;
	private int cash_year;
	private int cash_lifetime;

	/**
	 * The groups with the cate_ prefix repeat the four periods once more as separate sets, each
	 * stored on its own.
	 */
	private int cate_price_month;
	private int cate_price_season;
	private int cate_price_year;
	private int cate_price_lifetime;

	private int cate_cash_month;
	private int cate_cash_season;
	private int cate_cash_year;
	private int cate_cash_lifetime;
	/**
	 * One value, not split by period like the groups above.
	 */
	private int categoryCash;
	/**
	 * score is stored as a String, unlike the int counters around it, and is kept exactly as it
	 * was set.
	 */
	private String score;
	private String copyright;

	/**
	 * Counters are stored as they are set; nothing here increments them.
	 */
	private int totaltimes;
	private int totalClick;// 总点击率
	private int totalGrade;// 总评价

	public int getCate_price_month() {
		return cate_price_month;
	}

	public void setCate_price_month(int cate_price_month) {
		this.cate_price_month = cate_price_month;
	}

	public int getCate_price_season() {
		return cate_price_season;
	}

	public void setCate_price_season(int cate_price_season) {
		this.cate_price_season = cate_price_season;
	}

	public int getCate_price_year() {
		return cate_price_year;
	}

	public void setCate_price_year(int cate_price_year) {
		this.cate_price_year = cate_price_year;
	}

	public int getCate_price_lifetime() {
		return cate_price_lifetime;
	}

	public void setCate_price_lifetime(int cate_price_lifetime) {
		this.cate_price_lifetime = cate_price_lifetime;
	}

	public int getCate_cash_month() {
		return cate_cash_month;
	}

	public void setCate_cash_month(int cate_cash_month) {
		this.cate_cash_month = cate_cash_month;
	}

	public int getCate_cash_season() {
		return cate_cash_season;
	}

	public void setCate_cash_season(int cate_cash_season) {
		this.cate_cash_season = cate_cash_season;
	}

	public int getCate_cash_year() {
		return cate_cash_year;
	}

	public void setCate_cash_year(int cate_cash_year) {
		this.cate_cash_year = cate_cash_year;
	}

	public int getCate_cash_lifetime() {
		return cate_cash_lifetime;
	}

	public void setCate_cash_lifetime(int cate_cash_lifetime) {
		this.cate_cash_lifetime = cate_cash_lifetime;
	}

	public int getCategoryCash() {
		return categoryCash;
	}

	public void setCategoryCash(int categoryCash) {
		this.categoryCash = categoryCash;
	}

	public int getTotaltimes() {
		return totaltimes;
	}

	public void setTotaltimes(int totaltimes) {
		this.totaltimes = totaltimes;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public int getTotalClick() {
		return totalClick;
	}

	public void setTotalClick(int totalClick) {
		this.totalClick = totalClick;
	}

	public int getTotalGrade() {
		return totalGrade;
	}

	public void setTotalGrade(int totalGrade) {
		this.totalGrade = totalGrade;
	}

	public int getGradeAdd() {
		return gradeAdd;
	}

	public void setGradeAdd(int grade_add) {
		this.gradeAdd = grade_add;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getBigImg() {
		return bigImg;
	}

	public void setBigImg(String bigImg) {
		this.bigImg = bigImg;
	}

	public String getAuther() {
		return auther;
	}

	public void setAuther(String auther) {
		this.auther = auther;
	}

	public String getReader() {
		return reader;
	}

	public void setReader(String reader) {
		this.reader = reader;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public int getState() {
		return state;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getHistory() {
		return history;
	}

	public void setHistory(int historyId) {
		this.history = historyId;
	}

	public int getStartPosition() {
		return startPosition;
	}

	/**
	 * Stored as given with no range check, so a negative value passes through.
	 */
	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getPrice_month() {
		return price_month;
	}

	public void setPrice_month(int price_month) {
		this.price_month = price_month;
	}

	public int getPrice_season() {
		return price_season;
	}

	public void setPrice_season(int price_season) {
		this.price_season = price_season;
	}

	public int getPrice_year() {
		return price_year;
	}

	public void setPrice_year(int price_year) {
		this.price_year = price_year;
	}

	public int getPrice_lifetime() {
		return price_lifetime;
	}

	public void setPrice_lifetime(int price_lifetime) {
		this.price_lifetime = price_lifetime;
	}

	public int getCash_month() {
		return cash_month;
	}

	public void setCash_month(int cash_month) {
		this.cash_month = cash_month;
	}

	public int getCash_season() {
		return cash_season;
	}

	public void setCash_season(int cash_season) {
		this.cash_season = cash_season;
	}

	public int getCash_year() {
		return cash_year;
	}

	public void setCash_year(int cash_year) {
		this.cash_year = cash_year;
	}

	public int getCash_lifetime() {
		return cash_lifetime;
	}

	public void setCash_lifetime(int cash_lifetime) {
		this.cash_lifetime = cash_lifetime;
	}

}
