/*
 * JPA entity for site-wide settings: an S3 bucket and its keys, a lateral-inspection switch and a
 * large configuration text. DataService.getConfiguration reads the row with the lowest id and
 * creates an empty row if there is none.
 */
package com.ei.inspect.data;

import javax.persistence.*;

@Entity
public class Configuration {
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	protected Integer id;
	
	protected String amazonS3Bucket;
	
	protected String amazonS3AccessKey;
	
	protected String amazonS3SecretKey;
	
	protected Boolean useLateralInspection;
	
	@Lob
	protected String inspectionConfiguration;
	
	public String getAmazonS3Bucket() {
		return amazonS3Bucket;
	}
	
	public String getAmazonS3AccessKey() {
		return amazonS3AccessKey;
	}
	
	public String getAmazonS3SecretKey() {
		return amazonS3SecretKey;
	}
	
	public Boolean getUseLateralInspection() {
		return useLateralInspection;
	}
	
	public String getInspectionConfiguration() {
		return inspectionConfiguration;
	}
}
